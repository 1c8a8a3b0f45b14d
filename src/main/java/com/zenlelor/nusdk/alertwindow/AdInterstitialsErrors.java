/*
 * Defines the AdInterstitials module's five errors, codes 1 to 5, each a NuError with its text as
 * details; codes repeat across modules, so they are unique only within this one.
 */
package com.zenlelor.nusdk.alertwindow;

import com.zenlelor.nusdk.core.Config.eNuModule;
import com.zenlelor.nusdk.core.NuError;

/** The AdInterstitials errors: each carries the text it is given as its details. */
public class AdInterstitialsErrors {
	static class E extends NuError {
		/**
		 * Shared base: fixes the module id and name from eNuModule.AdInterstitials and passes the
		 * error name twice, as name and as final argument.
		 */
		E(int code, String name, String details) {
			super(code, name, eNuModule.AdInterstitials.getId(), eNuModule.AdInterstitials.getName(), name);
			setDetails(details);
		}
	}
	public static class NetworkConnection extends E {
		public NetworkConnection(String details) { super(1, "NetworkConnection", details); }
	}
	public static class CoreNotInitialized extends E {
		public CoreNotInitialized(String details) { super(2, "CoreNotInitialized", details); }
	}
	public static class Initialize extends E {
		public Initialize(String details) { super(3, "Initialize", details); }
	}
	public static class AdInterstitialNotReadyToShow extends E {
		public AdInterstitialNotReadyToShow(String details) { super(4, "AdInterstitialNotReadyToShow", details); }
	}
	public static class NoAdSourceProvided extends E {
		public NoAdSourceProvided(String details) { super(5, "NoAdSourceProvided", details); }
	}
}
