/*
 * Defines the WebConnection errors, numbered 1 to 5. All of them carry the Invalid module's id,
 * with "WebConnection" as the module name.
 */
package com.zenlelor.util.net;

import com.zenlelor.nusdk.core.Config.eNuModule;
import com.zenlelor.nusdk.core.NuError;

/** The WebConnection errors: each carries the text it is given as its details. */
public class WebConnectionErrors {
	static class E extends NuError {
		E(int code, String name, String details) {
			// The error's name is passed both as its name and as its last argument.
			super(code, name, eNuModule.Invalid.getId(), "WebConnection", name);
			setDetails(details);
		}
	}
	public static class UndefinedError extends E {
		public UndefinedError(String details) { super(1, "UndefinedError", details); }
	}
	public static class StartingConnectionError extends E {
		public StartingConnectionError(String details) { super(2, "StartingConnectionError", details); }
	}
	public static class OpeningConnectionError extends E {
		public OpeningConnectionError(String details) { super(3, "OpeningConnectionError", details); }
	}
	public static class ReceivingResponseError extends E {
		public ReceivingResponseError(String details) { super(4, "ReceivingResponseError", details); }
	}
	public static class ServerResponseError extends E {
		public ServerResponseError(String details) { super(5, "ServerResponseError", details); }
	}
}
