/*
 * Share-link operations against the PCS REST service, built on BaiduPCSActionBase for the access
 * token, parameter encoding and HTTP sending. Single-path create and cancel are sent as GET
 * requests with method, access_token and path in the query. The batch variant instead posts a JSON
 * object {"list":[...]} as the form field "param". Every create call passes its reply to
 * parseCreateLinkResponseBody, which fills status from the JSON body and collects the returned
 * links. A null or empty path returns a default response without sending a request.
 */
package com.baidu.pcs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.pcs.BaiduPCSActionInfo.PCSFileLinkResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;

class BaiduPCSFileLink extends BaiduPCSActionBase {

	/**
	 * Value of the "method" query parameter: create for all three create calls, cancel for
	 * deleteFileLink.
	 */
	private static final String Value_Method_Create = "create";
	private static final String Value_Method_Cancel = "cancel";
	
	private static final String Command_Share = "share";
	
	
	public BaiduPCSActionInfo.PCSFileLinkResponse createFileLink(String pcsPath) {
	    PCSFileLinkResponse response = new PCSFileLinkResponse();
	    
	    if(pcsPath == null || pcsPath.length() <= 0) {
	    	return response;
	    }
		
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", Value_Method_Create));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		params.add(new BasicNameValuePair("path", pcsPath));
		
	    // buildParams from the base class turns the three pairs into the query string of the
	    // pcs/share endpoint.
	    String url = "https://pcs.baidu.com/rest/2.0/pcs/" + Command_Share + "?" + buildParams(params);
	    
	    HttpGet httpGet = new HttpGet(url);
	    
	    PCSRawHTTPResponse rawReponse = sendHttpRequest(httpGet);
	    
	    response = parseCreateLinkResponseBody(rawReponse);
		
	    return response;
	}
	
	/**
	 * 获取外链地址(公开链接)
	 */
	public BaiduPCSActionInfo.PCSFileLinkResponse createwebFileLink(String pcsPath) {
	    PCSFileLinkResponse response = new PCSFileLinkResponse();
	    
	    if(pcsPath == null || pcsPath.length() <= 0) {
	    	return response;
	    }
		
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", Value_Method_Create));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		params.add(new BasicNameValuePair("path", pcsPath));
		
	    String url = "https://pcs.baidu.com/rest/2.0/xcloud/ext/" + "?" + buildParams(params);
	    
	    HttpGet httpGet = new HttpGet(url);
	    
	    PCSRawHTTPResponse rawReponse = sendHttpRequest(httpGet);
	    
	    response = parseCreateLinkResponseBody(rawReponse);
		
	    return response;
	}
	
	/** 获取文件外链(批量版本)
	 */
	public BaiduPCSActionInfo.PCSFileLinkResponse createwebFileLink(ArrayList<String> pcsPath){
		PCSFileLinkResponse response = new PCSFileLinkResponse();
		JSONArray array;
		JSONObject object;
		try {
			if(pcsPath != null && pcsPath.size() > 0){
				// More than 200 paths fails locally with code 39011 and sends no request. From 1
				// to 200 paths go ahead, and a null or empty list returns the default response.
				if(pcsPath.size()>200){
					response.status.errorCode = 39011;
					response.status.message = "file too much";
					return response;
				}else{
					//将外链地址放入jsonobject中
					array = new JSONArray(pcsPath);
					object = new JSONObject();
					if(array != null&&object != null){
						object.put("list", array);
						
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("method", Value_Method_Create));
						params.add(new BasicNameValuePair("access_token", getAccessToken()));
						// Only method and token go in the query; the paths travel in the POST
						// body.
						String url = "https://pcs.baidu.com/rest/2.0/xcloud/ext/" + "?" + buildParams(params);
						HttpPost httpPost = new HttpPost(url);
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("param",object.toString()));
						// The form body is encoded as UTF-8, so non-ASCII paths are encoded rather
						// than replaced.
						httpPost.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
						
						PCSRawHTTPResponse rawReponse = sendHttpRequest(httpPost);
						response = parseCreateLinkResponseBody(rawReponse);
					}
				}
			}
		} catch (Exception e) {
			// JSON or encoding failures are only printed; the response returned is whatever was
			// assigned before the failure.
			e.printStackTrace();
		}
		
		return response;
	}
	
	
	public BaiduPCSActionInfo.PCSSimplefiedResponse deleteFileLink(String pcsPath) {
		PCSSimplefiedResponse response = new PCSSimplefiedResponse();
		
		if(pcsPath == null || pcsPath.length() <= 0) {
	    	return response;
	    }
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", Value_Method_Cancel));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		params.add(new BasicNameValuePair("path", pcsPath));
		
		String url = "https://pcs.baidu.com/rest/2.0/pcs/" + Command_Share + "?" + buildParams(params);
		
		HttpGet httpGet = new HttpGet(url);
		
		PCSRawHTTPResponse rawReponse = sendHttpRequest(httpGet);
		// A null raw response leaves the default response. Otherwise status is parsed from the
		// HTTP response, and a transport message replaces the parsed one.
		if(rawReponse != null) {
			response = parseSimplefiedResponse(rawReponse.response);
			if(rawReponse.message != null) response.message = rawReponse.message;
		}
		
		return response;
		
	}
	
	private PCSFileLinkResponse parseCreateLinkResponseBody(PCSRawHTTPResponse rawResponse) {
		PCSFileLinkResponse response = new PCSFileLinkResponse();
        
		// A missing raw response or HTTP response gives an empty default response.
		if(rawResponse == null || rawResponse.response == null) { 
			return response;
		}
		
		// Set before parsing so the transport message survives if reading or parsing the body
		// throws.
		response.status.message = rawResponse.message;
    
		HttpEntity entity = rawResponse.response.getEntity();
        try {
        	
            String resp = EntityUtils.toString(entity);
            
            if(resp != null && resp.length() > 0) {
            	
            	JSONObject jsonObject = new JSONObject(resp);
            	
            	if(jsonObject != null) {
            		
            		// parseSimplefiedResponse replaces the status object, so the transport message
            		// is copied onto it again.
            		response.status = parseSimplefiedResponse(jsonObject);
            		if(rawResponse.message != null) response.status.message = rawResponse.message;
            		
            		// Links are read only when errorCode is 0. Each element is added as a string,
            		// so {"list":["u1","u2"]} gives two links.
            		if(response.status.errorCode == 0 && jsonObject.has("list")) {
            			JSONArray ja;
                
                		ja = jsonObject.getJSONArray("list");
                        
                        if(ja != null && ja.length() > 0) {
                        	// links stays null when "list" is absent or empty.
                        	if(response.links == null) {
                        		response.links = new ArrayList<String>();
                        	}
                        	for(int i = 0; i < ja.length(); i++) {
                        		response.links.add(ja.getString(i));
                        	}
                        }
            		}
            	
            	}
            }
            
        } catch (ParseException e) {
        	// Parse, IO and JSON failures are stored in status.message, and whatever errorCode was
        	// already set is kept.
        	response.status.message = e.getMessage();
            
        } catch (IOException e) {
        	response.status.message = e.getMessage();
        } catch (JSONException e) {
        	response.status.message = e.getMessage();
        }
        
        return response;
	}

}
