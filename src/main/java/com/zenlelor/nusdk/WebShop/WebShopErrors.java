package com.zenlelor.nusdk.WebShop;

import com.zenlelor.nusdk.core.Config.eNuModule;
import com.zenlelor.nusdk.core.NuError;

/** The WebShop errors: each carries the text it is given as its details. */
public class WebShopErrors {
	/**
	 * Codes are numbered within the WebShop module starting at 1; keep existing numbers when
	 * adding errors.
	 */
	static class E extends NuError {
		E(int code, String name, String details) {
			super(code, name, eNuModule.WebShop.getId(), eNuModule.WebShop.getName(), name);
			setDetails(details);
		}
	}
	public static class InitializeFailed extends E {
		public InitializeFailed(String details) { super(1, "InitializeFailed", details); }
	}
	public static class HttpRequestError extends E {
		public HttpRequestError(String details) { super(2, "HttpRequestError", details); }
	}
}
