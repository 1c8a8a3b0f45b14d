/*
 * Holds the shared constants: manager and service type enums whose GetValue returns an explicit
 * int, log levels mapped to Android priorities, and two negative avatar status codes.
 */
package com.vellafen.nwsociallib;

import android.util.Log;

public class NwSocialLibConstants {

		public static final int ERROR_DOWNLOADING_AVATAR = -1;
		public static final int NO_MORE_AVATARS_TO_DOWNLOAD = -2;

		public enum NwSocialManagerType {
			NWSL_TYPE_GAMECENTER(0),
			NWSL_TYPE_FACEBOOK(1),
			NWSL_TYPE_GOOGLE(2),
			NWSL_TYPE_CGS(3),
			/**
			 * COUNT is 4, the number of real manager types above it, whose values match their
			 * ordinals.
			 */
			NWSL_TYPE_COUNT(4);

			int value;

			public int GetValue() {
				return value;
			}

			private NwSocialManagerType(int value) {
				this.value = value;
			}
		};

		public enum NwLogLevel
		{
			NwLogLevelDebug(Log.DEBUG),
			NwLogLevelInfo(Log.INFO),
			NwLogLevelWarning(Log.WARN),
			NwLogLevelError(Log.ERROR);

			int value;

			public int GetValue() {
				return value;
			}

			private NwLogLevel(int value) {
				this.value = value;
			}

		};


		/**
		 * The social service used in NwSocialLib
		 */
		public enum NwSocialServiceType {
			/**
			 * Because ALL_SERVICES takes -1 first, values here are one less than the ordinals:
			 * NWSL_SS_FACEBOOK has ordinal 2 but GetValue 1.
			 */
			NWSL_SS_ALL_SERVICES(-1),
			NWSL_SS_GAME_CENTER(0),		/**< Apple's game center service */
			NWSL_SS_FACEBOOK(1),		/**< Facebook Social service */
			NWSL_SS_GOOGLE(2),
			NWSL_SS_CGS(3),
			NWSL_SOCIAL_SERVICE_COUNT(4); /**< Total social services supported by nw social lib */

			int value;

			public int GetValue() {
				return value;
			}

			private NwSocialServiceType(int s_value) {
				this.value = s_value;
			}
		};

	
}
