package com.zenlelor.nusdk.alertwindow;

/** Told when an alert shows or hides and when an alert link asks for an in-game action (iga://). */
public interface AlertWindowListener {
	void onAlertVisibilityChanged(boolean visible);
	void onInGameActionReceived(String action);
}
