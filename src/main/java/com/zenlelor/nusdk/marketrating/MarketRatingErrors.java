/*
 * Defines the MarketRating module's seven errors, codes 1 to 7; four of them can only be built
 * without details, which then stay null.
 */
package com.zenlelor.nusdk.marketrating;

import com.zenlelor.nusdk.core.Config.eNuModule;
import com.zenlelor.nusdk.core.NuError;

/** The MarketRating errors: each carries the text it is given as its details. */
public class MarketRatingErrors {
	static class E extends NuError {
		/**
		 * Ties each error to eNuModule.MarketRating and passes its name both as name and as the
		 * last argument.
		 */
		E(int code, String name, String details) {
			super(code, name, eNuModule.MarketRating.getId(), eNuModule.MarketRating.getName(), name);
			setDetails(details);
		}
	}
	public static class PromptAlreadyInProgress extends E {
		public PromptAlreadyInProgress() { super(1, "PromptAlreadyInProgress", null); }
	}
	public static class InvalidMarket extends E {
		/**
		 * Delegates with null details, like the errors that have no details constructor.
		 */
		public InvalidMarket() { this(null); }
		public InvalidMarket(String details) { super(2, "InvalidMarket", details); }
	}
	public static class UserChoseNotToRate extends E {
		public UserChoseNotToRate() { super(3, "UserChoseNotToRate", null); }
	}
	public static class AlreadyRated extends E {
		public AlreadyRated() { super(4, "AlreadyRated", null); }
	}
	public static class EventCountExceedsCountToPrompt extends E {
		public EventCountExceedsCountToPrompt() { super(5, "EventCountExceedsCountToPrompt", null); }
	}
	public static class NotImplemented extends E {
		public NotImplemented(String details) { super(6, "NotImplemented", details); }
	}
	public static class NoStoredData extends E {
		public NoStoredData(String details) { super(7, "NoStoredData", details); }
	}
}
