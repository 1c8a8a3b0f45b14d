/*
 * Wraps AES encryption for byte arrays, streams and hex strings, along with CRC32 hashing and hex
 * conversion. An instance holds one SecureRandom, one AES/CBC/PKCS5Padding Cipher and a 16-byte IV
 * created at construction. The instance methods re-initialise that single cipher on each call, so
 * one instance should not serve two threads at once. The two-argument encrypt and decrypt and the
 * stream methods use the stored IV, so data must be decrypted with the IV it was encrypted with,
 * and refreshIV replaces that IV. The static encryptAES and decryptAES use the provider's default
 * "AES" transformation with no IV, and exchange hex text.
 */
package com.zenlelor.iap;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CrypterSession{
    private static final String DEBUG_TAG = "CrypterSession";
    /**
     * This is static and shared by every getHash call, and is reset before each use.
     */
    private static CRC32 crc32CheckSum = new CRC32();
    private static final String HEX = "0123456789ABCDEF";

    // Encryption/Decryption private members
    private Random randomiser = null;
    private Cipher cipher = null;
    private byte[] bytesIV = null;

    /**
     * If anything here fails, the failure is logged only in debug mode and cipher stays null.
     * Later encrypt and decrypt calls then fail inside their own try blocks and return null.
     */
    public CrypterSession(){
        try {
            if(AppConfig.isDebugEnabled())
                Log.d(DEBUG_TAG,"----- Creating CrypterSession -----");

            randomiser = new SecureRandom();

            refreshIV();
            bytesIV = getIV();
            if(AppConfig.isDebugEnabled())
                Log.d(DEBUG_TAG,"Generated IV: " + new String(bytesIV));
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            if(AppConfig.isDebugEnabled()){
                Log.d(DEBUG_TAG,"Error instantiating CrypterSession!");
                Log.d(DEBUG_TAG,"Error message: " + e.getMessage());
            }
        }
    }


    public byte[] encrypt(byte[] bSessionKey,byte[] bPlainMessage)
    {
        return encrypt(bSessionKey,bytesIV,bPlainMessage);
    }

    /**
     * The key must be 16, 24 or 32 bytes and bIV must be 16 bytes. With PKCS5 padding the output
     * is the input rounded up to the next multiple of 16, with a full block added when the input
     * is already aligned: 20 bytes give 32 and 16 give 32. Any failure returns null.
     */
    public byte[] encrypt(byte[] bSessionKey,byte[] bIV,byte[] bPlainMessage)
    {
        // Nothing to encrypt: return null
        if (bPlainMessage == null || bPlainMessage.length == 0) {
            return null;
        }

        byte [] output =null;

        try {
            if(AppConfig.isDebugEnabled())
                Log.d(DEBUG_TAG,"----- Encryption STARTED -----");
            long tstart = System.currentTimeMillis();

            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bSessionKey, "AES"),new IvParameterSpec(bIV));
            output = cipher.doFinal(bPlainMessage);

            if(AppConfig.isDebugEnabled()){
                long tend = System.currentTimeMillis();
                Log.d(DEBUG_TAG,"Elapsed time: " + (tend - tstart));
                Log.d(DEBUG_TAG,"Plain text length: " + bPlainMessage.length);
                Log.d(DEBUG_TAG,"Encrypted text (hex): " + output );
                Log.d(DEBUG_TAG,"------ Encryption DONE -----");
            }

        } catch (Exception e) {
              if(AppConfig.isDebugEnabled()){
                    Log.d(DEBUG_TAG,"Error encrypting text: \n\t" + bPlainMessage);
                    Log.d(DEBUG_TAG,"Error message: " + e.getMessage());
              }
        }

        return output;
    }

    public byte[] decrypt(byte[] bSessionKey,byte[] bEncryptedMessage)
    {
        return decrypt(bSessionKey,bytesIV,bEncryptedMessage);
    }

    /**
     * A wrong key or IV usually surfaces as a padding error in doFinal, which is caught, so the
     * result is null.
     */
    public byte[] decrypt(byte[] bSessionKey,byte[] bIV,byte[] bEncryptedMessage)
    {
        // Nothing to decrypt: return null
        if (bEncryptedMessage == null || bEncryptedMessage.length == 0) {
            return null;
        }

        byte [] output =null;
        try {
            if(AppConfig.isDebugEnabled())
                Log.d(DEBUG_TAG,"----- Decryption STARTED -----");
            long tstart = System.currentTimeMillis();

            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bSessionKey, "AES"),new IvParameterSpec(bIV));
            output = cipher.doFinal(bEncryptedMessage);
            if(AppConfig.isDebugEnabled()){
                long tend = System.currentTimeMillis();
                Log.d(DEBUG_TAG,"Elapsed time: " + (tend - tstart));
                Log.d(DEBUG_TAG,"Encrypted text (hex): " + bEncryptedMessage);
                Log.d(DEBUG_TAG,"Decrypted text: " + output );
                Log.d(DEBUG_TAG,"------ Decryption DONE -----");
            }

        } catch (Exception e) {
              if(AppConfig.isDebugEnabled()){
                    Log.d(DEBUG_TAG,"Error decrypting text: \n\t" + bEncryptedMessage);
                    Log.d(DEBUG_TAG,"Error message: " + e.getMessage());
              }
        }
        return output;
    }

    /**
     * The key is keyString's bytes in the platform default charset and must come to 16, 24 or 32
     * bytes. The caller must close the returned stream so the final padded block is written. Any
     * failure returns null.
     */
    public CipherOutputStream encryptOutputStream(OutputStream os, String keyString)
    {
        CipherOutputStream out = null;
        try
        {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyString.getBytes(), "AES"), new IvParameterSpec(bytesIV));
            out = new CipherOutputStream(os, cipher);
        }catch(Exception ex)
        {

        }
        return out;
    }

    public CipherInputStream decryptInputStream(InputStream is, String keyString)
    {
        CipherInputStream in = null;
        try
        {
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyString.getBytes(), "AES"), new IvParameterSpec(bytesIV));
            in = new CipherInputStream(is, cipher);
        }catch(Exception ex)
        {

        }
        return in;
    }

    /**
     * The seed's bytes are used directly as the key, and the ciphertext is returned as uppercase
     * hex, two characters per byte.
     */
    public static String encryptAES(String seed, String cleartext)
    {
        String encryptedData = null;
        try {
            byte[] rawKey = seed.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey,"AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encryptedBytes = cipher.doFinal(cleartext.getBytes());
            encryptedData = byteToHex(encryptedBytes);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return encryptedData;
    }

    public static String decryptAES(String seed, String encrypted)
    {
        String encryptedData = null;
        // Null input and the empty-string case give null without trying to decrypt.
        if(encrypted != null && encrypted != "")
        {
            try {
                byte[] rawKey = seed.getBytes();
                byte[] enc = hexToByte(encrypted);

                SecretKeySpec skeySpec = new SecretKeySpec(rawKey,
                        "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                byte[] result = cipher.doFinal(enc);

                encryptedData = new String(result);
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }else
        {
            encryptedData = null;
        }
        return encryptedData;
    }

    public void refreshIV(){
        // A fresh random 16-byte IV replaces the old one, so data encrypted earlier with the old
        // IV needs that IV to be decrypted.
        bytesIV = new byte[16];
        randomiser.nextBytes(bytesIV);

        if(AppConfig.isDebugEnabled())
            Log.d(DEBUG_TAG,"----- Refreshed IV (hex) -----");
    }

    public byte[] getIV(){
        return bytesIV;

    }

    /**
     *
     * @param byteOffset - no of random bytes placed before the IV
     * @return byte[32] - random bytes with the IV at byteOffset
     */
    public byte[] getIVWithOffset(int byteOffset){
        // 32 = 16 IV + 16 random bytes
        byte[] randomBytes = new byte[32];
        // Builds 32 bytes: byteOffset random bytes, then the 16 IV bytes, then the remaining 16
        // minus byteOffset random bytes, all taken from one 16-byte random buffer. byteOffset must
        // be 0 to 16; for example, 5 puts random bytes 0 to 4 first, the IV at positions 5 to 20,
        // and random bytes 5 to 15 at positions 21 to 31. An offset outside that range makes
        // arraycopy throw.
        byte[] mainBuffer = new byte[16];
        randomiser.nextBytes(mainBuffer);
        System.arraycopy(mainBuffer, 0, randomBytes, 0, byteOffset);
        System.arraycopy(bytesIV, 0, randomBytes,byteOffset,16);
        System.arraycopy(mainBuffer, byteOffset, randomBytes,byteOffset + 16, randomBytes.length - byteOffset - 16);

        return randomBytes;
    }
    /**
     * Generate a CRC32 hash out of input string
     */
    public static long getHash(String text){
        if(AppConfig.isDebugEnabled())
            Log.d(DEBUG_TAG,"----- Hashing STARTED -----");

        // Null and the empty-string case return 0; otherwise the result is the unsigned CRC32 of
        // the platform-charset bytes, from 0 to 4294967295.
        if(text != null && text != ""){
            long value = 0;
            long tstart = System.currentTimeMillis();
            crc32CheckSum.reset();
            crc32CheckSum.update(text.getBytes());
            value = crc32CheckSum.getValue();
            if(AppConfig.isDebugEnabled()){
                long tend = System.currentTimeMillis();
                Log.d(DEBUG_TAG,"Elapsed time: " + (tend - tstart));
                Log.d(DEBUG_TAG,"Text to hash: " + text);
                Log.d(DEBUG_TAG,"Hash value: " + value );
                Log.d(DEBUG_TAG,"----- Hashing DONE -----");
            }
            return value;
        }else
        {
            return 0x0;
        }
    }
    public static String byteToHex(byte[] b){
        if(b != null && b.length != 0){
            // Each byte becomes two uppercase hex digits, high nibble first, and the 0x0f mask
            // keeps the sign out: 0xA3 gives "A3" and -1 gives "FF". Null or empty input gives
            // null.
            StringBuilder digest = new StringBuilder(b.length << 1);
            for (byte byt: b) {
                digest.append(HEX.charAt((byt >> 4) & 0x0f))
                .append(HEX.charAt(byt & 0x0f));
            }
            return digest.toString();
        }else{
            return null;
        }

    }
    public static byte[] hexToByte(String source){
        // Reads two characters per byte and ignores an odd trailing character, so "ABC" gives one
        // byte, 0xAB. Parsing "FF" gives 255, which byteValue turns into -1; a non-hex pair throws
        // NumberFormatException.
        byte[] output = new byte[source.length() >> 1];
        for (int i = 0 ; i < output.length ; i++ ) {
            output[i] = Integer.valueOf(source.substring(i<<1,(i<<1) + 2),16).byteValue();
        }
        return output;
    }
}
