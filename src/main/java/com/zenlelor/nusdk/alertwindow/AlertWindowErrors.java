/*
 * Defines the AlertWindow module's three errors, codes 1 to 3, each a NuError with its text as
 * details.
 */
package com.zenlelor.nusdk.alertwindow;

import com.zenlelor.nusdk.core.Config.eNuModule;
import com.zenlelor.nusdk.core.NuError;

/** The AlertWindow errors: each carries the text it is given as its details. */
public class AlertWindowErrors {
	static class E extends NuError {
		/**
		 * Module id and name come from eNuModule.AlertWindow; the error name fills both name
		 * slots.
		 */
		E(int code, String name, String details) {
			super(code, name, eNuModule.AlertWindow.getId(), eNuModule.AlertWindow.getName(), name);
			setDetails(details);
		}
	}
	public static class Initialize extends E {
		public Initialize(String details) { super(1, "Initialize", details); }
	}
	public static class InvalidParameter extends E {
		public InvalidParameter(String details) { super(2, "InvalidParameter", details); }
	}
	public static class AlertError extends E {
		public AlertError(String details) { super(3, "AlertError", details); }
	}
}
