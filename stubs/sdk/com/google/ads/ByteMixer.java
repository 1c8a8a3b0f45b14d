// Stand-in for the legacy AdMob SDK's byte mixer (its scheme is unknown): writes the input reversed into the output.
package com.google.ads;

public class ByteMixer {
	public void mix(byte[] in, byte[] out) {
		for (int i = 0; i < in.length; i++)
			out[in.length - 1 - i] = in[i];
	}
}
