package com.zenlelor.nusdk.pushnotification;

import com.zenlelor.nusdk.core.Config.eNuModule;
import com.zenlelor.nusdk.core.NuError;

/** The PushNotification errors: each carries the text it is given as its details. */
public class PushNotificationErrors {
	static class E extends NuError {
		E(int code, String name, String details) {
			// The name is passed twice, as the error's name and as the last argument. The module
			// id and name are those of PushNotification.
			super(code, name, eNuModule.PushNotification.getId(), eNuModule.PushNotification.getName(), name);
			setDetails(details);
		}
	}
	public static class Initialize extends E {
		public Initialize(String details) { super(1, "Initialize", details); }
	}
}
