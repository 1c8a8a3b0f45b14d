/*
 * Defines the Core module's four errors, codes 1 to 4; the no-argument constructors pass null
 * details.
 */
package com.zenlelor.nusdk.core;

import com.zenlelor.nusdk.core.Config.eNuModule;

/** The Core errors: each carries the text it is given as its details. */
public class CoreErrors {
	static class E extends NuError {
		/**
		 * Ties each error to eNuModule.Core and passes its name twice.
		 */
		E(int code, String name, String details) {
			super(code, name, eNuModule.Core.getId(), eNuModule.Core.getName(), name);
			setDetails(details);
		}
	}
	public static class InternalException extends E {
		/**
		 * Starts null; no constructor here sets it.
		 */
		public Exception e;
		public InternalException(String details) { super(1, "InternalException", details); }
	}
	public static class NetworkUnavailable extends E {
		public NetworkUnavailable() { this(null); }
		public NetworkUnavailable(String details) { super(2, "NetworkUnavailable", details); }
	}
	public static class Initialize extends E {
		public Initialize() { this(null); }
		public Initialize(String details) { super(3, "Initialize", details); }
	}
	public static class Timeout extends E {
		public Timeout(String details) { super(4, "Timeout", details); }
	}
}
