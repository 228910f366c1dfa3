/*
 * Sends requests described by ServiceRequest objects to a fixed service URL with Apache HttpClient
 * and turns JSON responses into Java objects with Gson. A call to execute runs three steps in
 * order: build the query URL, send it, then parse the body. Each step is routed back through the
 * request, and because those request methods are not final, a subclass can replace one. The URL
 * holds the access token plus every annotated non-null request field. Sending retries on I/O
 * failure. The retry count and both timeouts held here are read by each request at send time, so
 * setters affect later sends. A status outside the success list becomes a ServiceException
 * carrying the raw response body.
 */
package com.baidu.solution.client.service;

import com.baidu.solution.client.http.BodyValue;
import com.baidu.solution.client.http.HttpMethod;
import com.baidu.solution.client.util.ClassInfo;
import com.baidu.solution.client.util.FieldInfo;
import com.baidu.solution.common.check.Precondition;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServiceClient {

  /**
   * 请求百度开放云服务重试次数，默认3次。
   */
  private int retryTimes = 3;
  /**
   * 与服务建立连接超时时间，默认20000ms。
   */
  private int connectTimeout = 20000;
  /**
   * 等待服务返回结果超时时间，默认20000ms。
   */
  private int readTimeout = 20000;
  /**
   * 服务请求的URL。
   */
  private String serviceUrl;
  /**
   * 凭证信息。
   */
  private String accessToken;

  public ServiceClient(String serviceUrl, String accessToken) {
    this.serviceUrl = Precondition.notNull(serviceUrl);
    this.accessToken = Precondition.notNull(accessToken);
  }

  /**
   * The stream is closed in finally, so it is released whether parsing returns an object or
   * throws.
   */
  protected <T> T execute(ServiceRequest request, Class<T> clazz) throws IOException {
    InputStream in = request.executeUnparsed(request.buildRequestUrl());
    try {
      return request.parseResponse(in, clazz);
    } finally {
      in.close();
    }
  }

  /**
   * 构建请求URL。
   */
  protected String buildRequestUrl(ServiceRequest request) {
    Precondition.notNull(request);

    StringBuilder builder = new StringBuilder(this.serviceUrl);
    if (request.getExtendUrl() != null) {
      builder.append(request.getExtendUrl());
    }
    // The '?' and the leading access_token pair are always added, so the query part is never
    // empty.
    builder.append("?");
    List<NameValuePair> paras = new LinkedList<NameValuePair>();
    // access token
    paras.add(new BasicNameValuePair("access_token", this.accessToken));
    // http parameters
    ClassInfo classInfo = ClassInfo.of(request.getClass());
    // ClassInfo covers the request class and its superclasses but lists only fields carrying the
    // KeyValue annotation. Its names come from a HashMap, so parameter order is not fixed. Fields
    // holding null are left out rather than sent empty.
    for (String key : classInfo.getNames()) {
      FieldInfo fieldInfo = classInfo.getFieldInfo(key);
      Object value = fieldInfo.getValue(request);
      if (value != null) {
        paras.add(new BasicNameValuePair(fieldInfo.getKey(), value.toString()));
      }
    }
    // Example: with service URL S, extend URL /v1 and one annotated field keyed id holding 5, the
    // result is S/v1?access_token=<token>&id=5, with each name and value form-encoded in UTF-8.
    return builder.append(URLEncodedUtils.format(paras, "UTF-8")).toString();
  }

  /**
   * 发送请求，返回{@link InputStream}。
   */
  @SneakyThrows
  protected InputStream executeUnparsed(ServiceRequest request, String requestUrl) {
    Precondition.notNull(request);

    // This counts retries after the first attempt. With 3, the first three failures see 3, 2 and 1
    // remaining and retry; the fourth failure sees 0 and rethrows, so there are at most four
    // sends.
    int retryTimes = request.getRetryTimes();

    HttpResponse response = null;

    boolean retry;
    do {
      if (response != null) {
        response = null;
      }

      HttpRequestBase method = null;
      // A GET carries only the URL. A POST also sends the request contents as a form-encoded body
      // in the request's content encoding, and sends no body when the contents are empty.
      switch (request.getHttpMethod()) {
        case GET:
          HttpGet get = new HttpGet(requestUrl);
          method = get;
          break;
        case POST:
          HttpPost post = new HttpPost(requestUrl);
          method = post;

          if (request.hasContent()) {
            List<NameValuePair> contents =
                contents2NameValuePairs(request.getContents());
            post.setEntity(new UrlEncodedFormEntity(contents,
                request.getContentEncoding()));
          }
          break;
        default:
          break;
      }

      // A new client with its own connect and socket-read timeouts is built on every attempt. The
      // values come from the request, which by default forwards this client's settings.
      DefaultHttpClient client = new DefaultHttpClient();
      HttpParams parameters = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(parameters, request.getConnectTimeout());
      HttpConnectionParams.setSoTimeout(parameters, request.getReadTimeout());
      client.setParams(parameters);

      retry = false;
      try {
        response = client.execute(method);
      }catch(IOException e){
        if(retryTimes > 0){
          retry = true;
        }else {
          // This rethrows the checked IOException; @SneakyThrows on the method lets it pass
          // without a throws clause.
          throw e;
        }
      }
      retryTimes--;
    }while(retry);


    // The body stream is opened before the status check so the error branch can read it as text
    // for the exception message.
    InputStream inputStream = response.getEntity().getContent();

    // The success codes come from the request, which by default returns this client's list
    // containing only 200.
    if (!request.getSuccessStatusCodes().contains(
        response.getStatusLine().getStatusCode())) {
      ServiceException exception = null;
      exception = new ServiceException(parseErrorInformation(inputStream));
      throw exception;
    }

    return inputStream;
  }

  /**
   * 解析响应，并构建{@link java.lang.reflect.Type}对应的对象。
   */
  protected <T> T parseResponse(InputStream in, Class<T> clazz) throws IOException {
    Precondition.notNull(clazz);
    Precondition.notNull(in);

    T body = null;
    try {
      // Gson reads the whole stream as JSON into clazz, decoding bytes with the platform default
      // charset.
      body = new Gson().fromJson(new BufferedReader(new InputStreamReader(in)), clazz);
    } catch (JsonIOException e) {
      throw new IOException("Fail to parse response of service request", e);
    }
    // A JSON null document makes Gson return null, which is reported as a parse failure so callers
    // never receive null.
    if (body == null) {
      throw new IOException("Fail to parse response of service request");
    }
    return body;
  }

  public int getRetryTimes() {
    return retryTimes;
  }

  public void setRetryTimes(int retryTimes) {
    this.retryTimes = retryTimes;
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public int getReadTimeout() {
    return readTimeout;
  }

  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  /**
   * 获取服务请求成功的状态码。
   */
  public List<Integer> getSuccessStatusCodes() {
    // Arrays.asList gives a fixed-size list, so callers cannot add codes to it. Accepting other
    // codes means overriding this method or the request's getSuccessStatusCodes.
    return Arrays.asList(200);
  }

  /**
   * Reads the rest of the stream into one string with the platform default charset, for use as an
   * error message.
   */
  public static String parseErrorInformation(InputStream in) {
    // The "\A" delimiter makes the whole stream one token; an empty stream gives an empty string.
    Scanner scanner = new Scanner(in).useDelimiter("\\A");
    return scanner.hasNext() ? scanner.next() : "";
  }

  public static List<NameValuePair> contents2NameValuePairs(
      Map<String, BodyValue> contents) {
    Precondition.notNull(contents);

    List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
    // Each entry becomes one pair of its key and the BodyValue's string value, in the map's
    // iteration order.
    for (Map.Entry<String, BodyValue> entry : contents.entrySet()) {
      nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry
          .getValue().getValue()));

    }
    return nameValuePairs;
  }
}
