/*
 * Shared constants for the utility library: the error and store enums, the operation codes that
 * pick the handling in NwHttpConnection, endpoint addresses and paths, HTTP method names, and JSON
 * keys for server requests and answers. In both enums, each constant's int equals its position in
 * the declaration.
 */
package com.norvitra.Utils;

public class NwUtilityLibConstants {
    /**
     * Error kinds carried by NwUtilityLibError. getValue is package-private, so code outside
     * com.norvitra.Utils sees only the constant, not its number.
     */
    public static enum NW_UTILITY_ERROR_TYPE
    {
        NW_UTILITY_SUCCESS(0),
        NW_UTILITY_UNKNOWN_ERROR(1),
        NW_UTILITY_ILLEGAL_ID(2),
        NW_UTILITY_FAILED_TO_GENERATE_ID(3),
        NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER(4),
        NW_UTILITY_INCOMPLETE_SERVER_ANSWER(5),
        NW_UTILITY_ILLEGAL_OPERATION_CODE(6),
        NW_UTILITY_HTTP_ERROR(7),
        NW_UTILITY_SERVER_FAILED_TO_PROCESS_REQUEST(8),
        NW_UTILITY_FAILED_TO_UPDATE_DATA(9);

        private int value;

        private NW_UTILITY_ERROR_TYPE(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

    /**
     * toString on a constant gives its name, and "GOOGLE_PLAY" is the value NwHttpConnection
     * compares with the server's platform field.
     */
    public static enum NW_UTILITY_STORE
    {
        GOOGLE_PLAY(0),
        AMAZON(1),
        BARNES_NOBLE(2),
        SAMSUNG(3),
        IOS(4),
        NOKIA(5);

        private int value;

        private NW_UTILITY_STORE(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

    /**
     * NwHttpConnection.onPostExecute handles codes 8, 24 and 10, and its error callbacks cover
     * only 8 and 24. Any other code reaches no branch there and gets no callback.
     */
    public static final int NW_UTILITY_OP_USER_DATA_GIFT  = 8;
    public static final int NW_UTILITY_OP_SHOULD_UPDATE   = 24;
    public static final int NW_UTILITY_OP_GET_DEVICE_IP   = 11;
    public static final int NW_UTILITY_OP_GET_GEO_LOCATION   = 12;
    public static final int NW_UTILITY_OP_PUSH_NOTIF_REGISTER = 10;
    public static final int NW_UTILITY_OP_PUSH_NOTIF_OPEN = 13;


    public static final String NW_UTILITY_GET_COUNTRY_ADDRESS_1 = "http://api.hostip.info/country.php?ip=";
    public static final String NW_UTILITY_GET_COUNTRY_ADDRESS_2 = "http://ipinfo.io/";
    public static final String NW_UTILITY_GET_COUNTRY_ADDRESS_3 = "http://ip-api.com/php/";
    public static final String NW_UTILITY_GET_IP_ADDRESS_1 = "http://ipinfo.io/ip";
    public static final String NW_UTILITY_GET_IP_ADDRESS_2 = "http://bot.whatismyipaddress.com/";
    public static final String NW_UTILITY_GET_IP_ADDRESS_3 = "http://ipecho.net/plain";

    /**
     * Each path starts with a slash. sendRequest appends its path directly to the server address,
     * so an address with no trailing slash ends up with a single slash between the two.
     */
    public static final String NW_UTILITY_USER_DATA_API_GIFT = "/Api/getAvailableGift";
    public static final String NW_UTILITY_SHOULD_UPDATE_API = "/Other/checkVersion";
    public static final String NW_UTILITY_PUSH_NOTIFICATION_REGISTER_API = "/register";
    public static final String NW_UTILITY_PUSH_NOTIFICATION_OPEN_API = "/open";

    /**
     * run compares the request type with NW_UTILITY_HTTP_POST using equals, so the text must match
     * exactly; any other string is sent as GET.
     */
    public static final String NW_UTILITY_HTTP_POST = "POST";
    public static final String NW_UTILITY_HTTP_GET = "GET";

    public static final String NW_UTILITY_KEY_OPERATION = "op";
    /**
     * Keys read by NwHttpConnection: "data" wraps the answer and "et" holds a server error text.
     * "gift", "prevgifts" and "secleft" answer the gift query. "version", "platform", "OS", "link"
     * and "text" answer the version check, where only "version" is required.
     */
    public static final String NW_UTILITY_KEY_DATA = "data";
    public static final String NW_UTILITY_KEY_SERVER_ERROR_TEXT = "et";
    public static final String NW_UTILITY_KEY_SERVER_ERROR_CODE = "ec";
    public static final String NW_UTILITY_KEY_GIFT		= "gift";
    public static final String NW_UTILITY_KEY_PREV_GIFTS = "prevgifts";
    public static final String NW_UTILITY_KEY_SECONDS_LEFT = "secleft";
    public static final String NW_UTILITY_KEY_MINIMUM_OS = "OS";
    public static final String NW_UTILITY_KEY_MINIMUM_DEVICE = "model";
    public static final String NW_UTILITY_KEY_VERSION = "version";
    public static final String NW_UTILITY_KEY_PLATFORM = "platform";
    public static final String NW_UTILITY_KEY_LINK = "link";
    public static final String NW_UTILITY_KEY_TEXT = "text";
    public static final String NW_UTILITY_KEY_LANGUAGE = "lang";
    public static final String NW_UTILITY_KEY_BUNDLE_ID	= "appid";
    public static final String NW_UTILITY_KEY_USER_ID = "pid";
}
