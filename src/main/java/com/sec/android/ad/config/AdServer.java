/*
 * Lists the ad servers, each with a numeric id, a display name and a request URL. The single
 * constant is the default for AdConfig.serverType.
 */
package com.sec.android.ad.config;

public enum AdServer
{
  GLOBAL_PRD(1001, "Global Product", "http://ad.adserver.example/api/android/1.0/request");

  int serverId;
  String serverName;
  String serverUrl;

  private AdServer(int aid, String aname, String aurl) { this.serverId = aid;
    this.serverName = aname;
    this.serverUrl = aurl; }

  public int getServerId() {
    return this.serverId;
  }

  public String getServerUrl() {
    return this.serverUrl;
  }
}
