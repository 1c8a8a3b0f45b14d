/*
 * Network and hashing helpers. A lazily created singleton serves two HTTP calls: makeHttpRequest
 * fetches a URL with GET and returns the body as one string or null, and ping sends HEAD to the
 * plain-http form of a URL and reports whether it answered with a 2xx or 3xx status. Both are
 * synchronized on the one shared instance, so callers wait for each other. Three static helpers
 * hash or hex-encode data and need no instance.
 */
package com.zenlelor.iap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NwHttpClient {

    /**
     * In milliseconds; makeHttpRequest and ping take their timeout as an argument and do not read
     * this constant.
     */
    static final int CONNECTION_TIMEOUT = 15000;   // 15 seconds

    private static NwHttpClient mSharedInstance = null;
    private HttpURLConnection m_connection = null;

    /**
     * The class-level lock keeps two threads from both seeing null and creating separate
     * instances.
     */
    public static synchronized NwHttpClient getInstance() {
        if(mSharedInstance == null) {
            mSharedInstance = new NwHttpClient();
        }
        return mSharedInstance;
    }

    public synchronized String makeHttpRequest(String targetURL, int timeout) {

        String inputLine, response = null;
        InputStream myInputStream = null;

        try {
            URL url = new URL(targetURL);
            m_connection = (HttpURLConnection) url.openConnection();

            m_connection.setRequestMethod("GET");
            // Only the connect timeout is set; unlike ping, no read timeout is applied here.
            m_connection.setConnectTimeout(timeout);
            m_connection.connect();
            // Any status other than 200, including other 2xx codes, returns null, as does any
            // exception while connecting.
            if(m_connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                myInputStream = m_connection.getInputStream();

            else
                return null;
        }
        catch (Exception e) {
            return response;
        }

        StringBuffer responseString = new StringBuffer();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(myInputStream));
            // Lines are joined without separators, so a body of "a\nb" comes back as "ab".
            while ((inputLine = in.readLine()) != null) {
                responseString.append(inputLine);
            }
        } catch (Exception ex) {
            return response;
        }
        response = responseString.toString();
        return response;
    }

    /**
     * Ping the server, using standard HTTP. Changes the given "https" to "http".
     *
     *
     * @param httpsUrl Url to call (should be https).
     * @param timeout Timeout for the httpRequest, in milliseconds.
     * @return true if the response code is in between the success range.
     */
    public synchronized boolean ping(String httpsUrl, int timeout) {
        String httpUrl = httpsUrl.replaceFirst("https", "http");
        boolean reachable = false;

        try {
            URL url = new URL(httpUrl);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setConnectTimeout(timeout);
            urlc.setReadTimeout(timeout);
            urlc.setRequestMethod("HEAD");
            int responseCode = urlc.getResponseCode();
            // Statuses 200 through 399 count as reachable, so a redirect status passes; an
            // IOException leaves false.
            reachable = (200 <= responseCode && responseCode <= 399);
        } catch (IOException e) {
        }
        return reachable;
    }

    public static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on platforms with different defaults.
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Each byte is masked to 0–255 and left-padded to two lowercase hex digits, so
                // 0x0A becomes "0a" and the 16-byte digest yields 32 characters.
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                while (hex.length() < 2) hex = "0" + hex;
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

    public static byte[] getHash(String password) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        digest.reset();
        // Returns the raw 32-byte SHA-256 digest of the string's default-charset bytes, not
        // hex-encoded.
        return digest.digest(password.getBytes());
    }

    public static String bin2hex(byte[] data) {
        // BigInteger(1, data) reads the bytes as an unsigned number and the width data.length*2
        // zero-pads it, so {0x00, 0x1F} gives 31 formatted with "%04X", i.e. "001F"; output is
        // uppercase, unlike md5.
        return String.format("%0" + (data.length * 2) + "X", new BigInteger(1, data));
    }
}
