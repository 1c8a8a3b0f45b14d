// Stand-in for the renamed LVL obfuscator (salt, package name, device id); the refusing checker needs no stored data.
package com.google.android.vending.licensing;

public class Obfuscator {
    public Obfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
