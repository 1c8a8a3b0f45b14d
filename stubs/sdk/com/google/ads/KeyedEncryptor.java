// Stand-in for the legacy AdMob SDK's keyed encryptor (its scheme is unknown): XORs the data with the repeated key, in place.
package com.google.ads;

public class KeyedEncryptor {
	private final byte[] key;

	public KeyedEncryptor(byte[] key) { this.key = key; }

	public void encrypt(byte[] data) {
		for (int i = 0; i < data.length; i++)
			data[i] ^= key[i % key.length];
	}
}
