// Stand-in for the SponsorPay (Fyber) mediation configuration: per-network values, set by the app (or a test).
package com.sponsorpay.mediation;

import java.util.HashMap;
import java.util.Map;

public class SPMediationConfigurator {
	static final Map<String, Object> config = new HashMap<>();

	public static void setConfiguration(String network, String key, Object value) { config.put(network + "/" + key, value); }

	public static <T> T getConfiguration(String network, String key, Class<T> type) {
		Object value = config.get(network + "/" + key);
		return type.isInstance(value) ? type.cast(value) : null;
	}
}
