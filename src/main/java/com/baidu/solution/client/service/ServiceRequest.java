/*
 * Holds one call's description: client, extra URL path, HTTP method and form-body contents.
 * execute(Class) hands this object to its client, which calls back buildRequestUrl,
 * executeUnparsed and parseResponse here. Each of those delegates to the client, and because they
 * are not final a subclass may replace one. The retry count, timeouts and success codes are read
 * from the client at call time. Subclasses implement execute() and declare their query parameters
 * as KeyValue-annotated fields, which the client reads reflectively.
 */
package com.baidu.solution.client.service;

import com.baidu.solution.client.http.BodyValue;
import com.baidu.solution.client.http.HttpMethod;
import com.baidu.solution.client.http.JsonBodyValue;
import com.baidu.solution.client.http.StringBodyValue;
import com.baidu.solution.common.check.Precondition;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务请求抽象类。
 */
public abstract class ServiceRequest {

  /**
   * 客户端。
   */
  private final ServiceClient client;

  /**
   * 请求的内容。
   */
  private final Map<String, BodyValue> contents;

  /**
   * 扩展的Url信息。
   */
  private final String extendUrl;

  /**
   * 请求的httpMethod。
   */
  private final HttpMethod httpMethod;

  /**
   * 构建{@link ServiceRequest}对象。
   */
  public ServiceRequest(ServiceClient client, String extendUrl, HttpMethod httpMethod) {
    // The contents start empty, so a POST sends no body until content is added.
    this.contents = new HashMap<String, BodyValue>();
    this.client = Precondition.notNull(client);
    this.extendUrl = extendUrl;
    // extendUrl may be null, in which case the client's base URL is used alone.
    this.httpMethod = httpMethod;
  }

  /**
   * @return the client
   */
  public final ServiceClient getClient() {
    return client;
  }

  /**
   * @return the contents
   */
  public final Map<String, BodyValue> getContents() {
    // Returns the live map rather than a copy, so changes made through it reach the POST body.
    return this.contents;
  }

  /**
   * @return the extendUrl
   */
  public final String getExtendUrl() {
    return extendUrl;
  }

  /**
   * @return the httpMethod
   */
  public final HttpMethod getHttpMethod() {
    return httpMethod;
  }

  /**
   * 判断是否有内容资源。
   */
  public final boolean hasContent() {
    return !this.contents.isEmpty();
  }

  /**
   * 添加内容资源。
   */
  public final void addContent(String key, BodyValue value) {
    // Adding a key that is already present replaces its earlier value.
    this.contents.put(Precondition.notNull(key), Precondition.notNull(value));
  }

  /**
   * 添加json格式内容。
   */
  public final void addJsonContent(String key, Object object) {
    this.addContent(Precondition.notNull(key), new JsonBodyValue(Precondition.notNull(object)));
  }

  /**
   * 添加字符串内容。
   */
  public final void addStringContent(String key, String value) {
    this.addContent(Precondition.notNull(key), new StringBodyValue(Precondition.notNull(value)));
  }

  /**
   * 添加空内容。
   */
  public final void addNullContent(String key) {
    // The key is sent with an empty string as its value.
    this.addStringContent(Precondition.notNull(key), "");
  }

  /**
   * 获取字符串编码格式。
   */
  public String getContentEncoding() {
    return "UTF-8";
  }

  /**
   * 获取服务请求重试次数。
   */
  public int getRetryTimes() {
    // This is read on each send, so changing the client's setting also affects requests that were
    // already built.
    return this.getClient().getRetryTimes();
  }

  /**
   * 获取建立连接超时时间。
   */
  public int getConnectTimeout() {
    return this.getClient().getConnectTimeout();
  }

  /**
   * 获取等待服务响应时间。
   */
  public int getReadTimeout() {
    return this.getClient().getReadTimeout();
  }

  /**
   * 指定对应的{@link ServiceClient}执行后返回对应的对象。
   */
  protected <T> T execute(Class<T> type) throws IOException {
    Precondition.notNull(type);
    return this.getClient().execute(this, type);
  }

  /**
   * 构建请求Url。
   */
  protected String buildRequestUrl() {
    return this.getClient().buildRequestUrl(this);
  }

  /**
   * 提交请求。
   */
  protected InputStream executeUnparsed(String requestUrl) {
    return this.getClient().executeUnparsed(this, requestUrl);
  }

  /**
   * 解析响应。
   */
  protected <T> T parseResponse(InputStream in, Class<T> clazz) throws IOException {
    return this.getClient().parseResponse(in, clazz);

  }

  /**
   * 获取请求成功的状态码。
   */
  protected List<Integer> getSuccessStatusCodes() {
    return this.getClient().getSuccessStatusCodes();
  }

  /**
   * 执行ServiceRequest，返回对象。
   */
  public abstract Object execute() throws IOException;

}
