// Stand-in for the PlayHaven SDK configuration: keeps the token and secret it is given; refuses empty ones.
package com.playhaven.android;

import android.content.Context;

public class PlayHaven {
	static String token, secret;
	static int logLevel;

	public static void configure(Context context, String token, String secret) throws PlayHavenException {
		if (token == null || token.isEmpty() || secret == null || secret.isEmpty())
			throw new PlayHavenException("Token and secret are required");
		PlayHaven.token = token;
		PlayHaven.secret = secret;
	}

	public static void setLogLevel(int level) { logLevel = level; }
}
