/*
 * Defines the AdBar module's four errors, codes 1 to 4, each a NuError carrying its text as
 * details.
 */
package com.zenlelor.nusdk.adbar;

import com.zenlelor.nusdk.core.Config.eNuModule;
import com.zenlelor.nusdk.core.NuError;

/** The AdBar errors: each carries the text it is given as its details. */
public class AdBarErrors {
	static class E extends NuError {
		/**
		 * Module id and name come from eNuModule.AdBar; the error name is passed both as the name
		 * and as the final argument.
		 */
		E(int code, String name, String details) {
			super(code, name, eNuModule.AdBar.getId(), eNuModule.AdBar.getName(), name);
			setDetails(details);
		}
	}
	public static class Initialize extends E {
		public Initialize(String details) { super(1, "Initialize", details); }
	}
	public static class InvalidParameter extends E {
		public InvalidParameter(String details) { super(2, "InvalidParameter", details); }
	}
	public static class AlreadyStarted extends E {
		public AlreadyStarted(String details) { super(3, "AlreadyStarted", details); }
	}
	public static class Network_Connection extends E {
		public Network_Connection(String details) { super(4, "Network_Connection", details); }
	}
}
