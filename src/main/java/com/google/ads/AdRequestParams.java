package com.google.ads;

import com.google.ads.util.Preconditions;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the parameters of an ad request: the base URL, the request URL, the click URLs, the
 * impression URLs and the HTTP headers.
 */
public class AdRequestParams {

  /**
   * The base url of the request. May be null.
   */
  private final String baseUrl;
  /**
   * The URL of the request.
   */
  private final String url;
  /**
   * The click URLs.
   */
  private final List<String> clickUrls;
  /**
   * The impression URLs.
   */
  private final List<String> impressionUrls;

  /**
   * Headers for making an HTTP request.
   */
  private final HashMap<String, String> headers;

  /**
   * Constructs the AdRequestParams.
   */
  public AdRequestParams(String baseUrl, String url, List<String> clickUrls,
      List<String> impressionUrls, HashMap<String, String> headers) {
    // The request URL is required and always checked.
    Preconditions.check(url);
    // The base URL is optional; only a non-null value is checked.
    if (baseUrl != null) {
      Preconditions.check(baseUrl);
    }
    this.baseUrl = baseUrl;
    this.url = url;
    // The lists and headers map are stored as given, so later changes by the caller show through
    // these getters.
    this.clickUrls = clickUrls;
    this.headers = headers;
    this.impressionUrls = impressionUrls;
  }

  /**
   * Retrieves the base url of this ad request.
   *
   * @return The HTTP request base url.
   */
  public String getBaseUrl() {
    return baseUrl;
  }

  /**
   * Retrieves the url of this ad request.
   *
   * @return The HTTP request url.
   */
  public String getUrl() {
    return url;
  }

  /**
   * Retrieves the click URLs associated with this ad request.
   *
   * @return The click urls.
   */
  public List<String> getClickUrls() {
    return clickUrls;
  }

  /**
   * Retrieves the impression URLs associated with this ad request.
   *
   * @return The impression urls.
   */
  public List<String> getImpressionUrls() {
    return impressionUrls;
  }

  /**
   * Gets headers for making an HTTP request.
   *
   * @return headers for making an HTTP request.
   */
  public HashMap<String, String> getHeaders() {
    return headers;
  }

}
