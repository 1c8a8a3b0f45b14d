// Stand-in for the MRAID SDK's media player wrapper.
package com.mraid.controller.util;

public class MraidPlayer {
	public void releasePlayer() {}
}
