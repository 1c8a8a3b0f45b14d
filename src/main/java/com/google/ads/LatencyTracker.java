/*
 * Measures how long ad fetches and clicks take using elapsed realtime: a mark*Start call records a
 * timestamp, and the matching mark*End call turns it into a latency in milliseconds. Start times
 * live in LatencyState, which survives only through saveState and restoreState with a Bundle.
 * Finished latencies and the click string live in LatencyPrefs and are written to the private
 * google_ads.xml preferences after each end. The constructor loads those saved values, so a
 * tracker created later can report latencies measured earlier. A value of -1 marks any start or
 * latency that is not set.
 */
package com.google.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Tracks latencies for ad fetch and clicks. Initialize this class with a context so that it can load
 * any latency data that may have been saved to persistent storage.
 */
class LatencyTracker {

  /**
   * An interface for receiving timestamp values in milliseconds.
   */
  interface ClockSource {

    /**
     * Returns elapsed milliseconds. The choice of base time is up to the
     * implementation.
     *
     * @return timestamp in milliseconds
     */
    long now();

  }

  /**
   * A {@link ClockSource} implementation that gets time from
   * {@link SystemClock#elapsedRealtime()}.
   */
  private class SystemClockSource implements ClockSource {
    @Override
    public long now() {
      // Elapsed realtime counts from boot, including time asleep, and is unaffected by wall clock
      // changes.
      return SystemClock.elapsedRealtime();
    }
  }

  private class LatencyState {
    /**
     * A value of -1 means no measurement is in progress, and the end methods ignore calls until a
     * start is marked.
     */
    private long fetchStart = -1;
    private long clickStart = -1;
    private String clickString = null;

    private void writeToBundle(Bundle b) {
      b.putLong("fetch_start", fetchStart);
      b.putLong("click_start", clickStart);
      b.putString("current_click_string", clickString);
    }

    private void readFromBundle(Bundle b) {
      fetchStart = b.getLong("fetch_start");
      clickStart = b.getLong("click_start");
      clickString = b.getString("current_click_string");
    }
  }

  private class LatencyPrefs {
    private int fetchLatency = -1;
    private int clickLatency = -1;
    private String clickString = null;
    private SharedPreferences prefs;

    private LatencyPrefs(Context context) {
      prefs = context.getSharedPreferences("google_ads.xml", Context.MODE_PRIVATE);
    }

    private void savePrefs() {
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("fetch_latency", fetchLatency);
        editor.putInt("click_latency", clickLatency);
        editor.putString("click_string", clickString);
        // commit writes synchronously, so the values are on disk when it returns.
        editor.commit();
      }
    }

    private void loadPrefs() {
      if (prefs != null) {
        fetchLatency = prefs.getInt("fetch_latency", -1);
        clickLatency = prefs.getInt("click_latency", -1);
        clickString = prefs.getString("click_string", null);
      }
    }

    private void clearPrefs() {
      fetchLatency = -1;
      clickLatency = -1;
      clickString = null;
      savePrefs();
    }
  }

  private LatencyPrefs prefsStore;
  private LatencyState latencyState = new LatencyState();
  private ClockSource clock = new SystemClockSource();

  public LatencyTracker(Context context) {
    prefsStore = new LatencyPrefs(context);
    prefsStore.loadPrefs();
  }

  public void markFetchStart() {
    latencyState.fetchStart = clock.now();
  }

  public void markFetchEnd() {
    if (latencyState.fetchStart != -1) {
      long fetchTime = clock.now();
      // For example, a start of 1000 and an end of 1350 store 350; the start then resets to -1, so
      // a second end call changes nothing.
      prefsStore.fetchLatency = (int) (fetchTime - latencyState.fetchStart);
      latencyState.fetchStart = -1;
      prefsStore.savePrefs();
    }
  }

  public void markClickStart(String clickString) {
    latencyState.clickStart = clock.now();
    // The string is held until markClickEnd copies it along with the latency, and a new start
    // overwrites both.
    latencyState.clickString = clickString;
  }

  public void markClickEnd() {
    if (latencyState.clickStart != -1) {
      long clickTime = clock.now();
      prefsStore.clickLatency = (int) (clickTime - latencyState.clickStart);
      prefsStore.clickString = latencyState.clickString;
      latencyState.clickStart = -1;
      prefsStore.savePrefs();
    }
  }

  public boolean hasFetchLatency() {
    return (prefsStore.fetchLatency != -1);
  }

  public int getFetchLatency() {
    return prefsStore.fetchLatency;
  }

  public boolean hasClickLatency() {
    return (prefsStore.clickLatency != -1);
  }

  public int getClickLatency() {
    return prefsStore.clickLatency;
  }

  public boolean hasClickString() {
    // An empty string counts as no click string.
    return (prefsStore.clickString != null) && (prefsStore.clickString.length() > 0);
  }

  public String getClickString() {
    return prefsStore.clickString;
  }

  public void reset() {
    // Clears the stored latencies both in memory and on disk; start times already in progress are
    // untouched.
    prefsStore.clearPrefs();
  }

  public void saveState(Bundle saveOutState) {
    // Only start times go into the Bundle, because finished values already persist in preferences.
    latencyState.writeToBundle(saveOutState);
  }

  public void restoreState(Bundle saveInState) {
    latencyState.readFromBundle(saveInState);
  }

  @Override
  public String toString() {
    return "Latency[fstart=" +
        latencyState.fetchStart + ", cstart=" +
        latencyState.clickStart + ", ccstr=" +
        latencyState.clickString + ", flat=" +
        prefsStore.fetchLatency + ", clat=" +
        prefsStore.clickLatency + ", cstr=" +
        prefsStore.clickString +
        "]";
  }
}
