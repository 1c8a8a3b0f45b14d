package com.zenlelor.util.net;

import com.zenlelor.util.log.UtilLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CrypterSession
{
    //*
    // Private data members ====================================================
    //*
    private Random randomizer = null; 	// Random number generator 
    								   			
    private Cipher cipher = null;		// Cipher for en/de cryption session.
    
    private byte[] bytesIV = null;		// Byte array for initial value (used in CBC mode).
    
    private static CRC32 crc32CheckSum = new CRC32();

    private static final String HEX = "0123456789ABCDEF";

    
    //*
    // Constructors =============================================================
    //*
    /**
     * Default constructor.
     */
    public CrypterSession()
    {
    	try
        {
    		UtilLog.d("CRYPTO_DEBUG", "----- Creating CrypterSession -----");
    		
    		randomizer = new SecureRandom();
    		refreshIV();
        	bytesIV = getIV();
            UtilLog.d("CRYPTO_DEBUG", "Generated IV: " + new String(bytesIV));
            
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        }
        catch (Exception ex)
        {
            UtilLog.e("CRYPTO_DEBUG", "Error instantiating CrypterSession!");
            UtilLog.e("CRYPTO_DEBUG", "Error message: " + ex.getMessage());
        }
    }

    
    //*
    // Methods ==================================================================
    //*
    /**
     * Encrypt the given plain text with AES algorithm.
     * 
     * @param bytesSecretKey byte[] The secret key used to encrypt the text.
     * @param plainBytes byte[] The bytes of the plain text to be encrypted.
     * @return byte[] The encrypted byte array.
     */
    public byte[] encrypt(byte[] bytesSecretKey, byte[] plainBytes)
    {	
        return encrypt(bytesSecretKey, bytesIV, plainBytes);
    }
    

    // -----------------------------------------------------------------
    /**
     * Encrypt the given plain text with AES algorithm.
     * 
     * @param bytesSecretKey byte[] The secret key used to encrypt the text.
     * @param bytesIV byte[] The our-own IV to be used in the session.
     * @param plainBytes byte[] The bytes of the plain text to be encrypted.
     * @return byte[] The encrypted byte array.
     */
    public byte[] encrypt(byte[] bytesSecretKey, byte[] bytesIV, byte[] plainBytes)
    {
        byte[] encryptedBytes = null;
        if(plainBytes == null || plainBytes.length == 0)
        {
        	return null;
        }

        try
        {
            UtilLog.d("CRYPTO_DEBUG", "----- Encryption STARTED -----");
            long startTime = System.currentTimeMillis();

            // Init the cipher
            SecretKey aesKey = new SecretKeySpec(bytesSecretKey, "AES");
            IvParameterSpec iv = new IvParameterSpec(bytesIV);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, iv);

            // Encrypt the plain text
            encryptedBytes = cipher.doFinal(plainBytes);

            // Print encryption routine log
            UtilLog.d("CRYPTO_DEBUG", "Elapsed time: " + (System.currentTimeMillis() - startTime));
            UtilLog.d("CRYPTO_DEBUG", "Plain text length: " + plainBytes.length);
            UtilLog.d("CRYPTO_DEBUG", "Encrypted text (hex): " + encryptedBytes);
            UtilLog.d("CRYPTO_DEBUG", "------ Encryption DONE -----");
        }
        catch (Exception ex)
        {
            UtilLog.e("CRYPTO_DEBUG", "Error encrypting text: \n\t" + plainBytes);
            UtilLog.e("CRYPTO_DEBUG", "Error message: " + ex.getMessage());
            encryptedBytes = null;
        }

        return encryptedBytes;
    }

    
    // -----------------------------------------------------------------
    /**
     * Decrypt the given encrypted text with AES algorithm.
     * 
     * @param bytesSecretKey byte[] The secret key used to decrypt the 
     * 		  cipher text.
     * @param encryptedBytes byte[] The bytes of the encrypted text to  
     * 		  be decrypted.
     * @return byte[] The decrypted plain bytes.
     */
    public byte[] decrypt(byte[] bytesSecretKey, byte[] encryptedBytes)
    {        
        return decrypt(bytesSecretKey, bytesIV, encryptedBytes);
    }
    
    
    // -----------------------------------------------------------------
    /**
     * Decrypt the given encrypted text with AES algorithm.
     * 
     * @param bytesSecretKey byte[] The secret key used to decrypt the 
     * 		  cipher text.
     * @param bytesIV byte[] The our-own IV to be used in the session.
     * @param encryptedBytes byte[] The bytes of the encrypted text to  
     * 		  be decrypted.
     * @return byte[] The decrypted plain bytes.
     */
    public byte[] decrypt(byte[] bytesSecretKey, byte[] bytesIV, byte[] encryptedBytes)
    {        
        byte[] planeByte = null;
        if(encryptedBytes != null && encryptedBytes.length != 0)
        {        
	        try
	        {
	            UtilLog.d("CRYPTO_DEBUG", "----- Decryption STARTED -----");
	            long startTime = System.currentTimeMillis();
	            
	            // Init the cipher
	            SecretKey aesKey = new SecretKeySpec(bytesSecretKey, "AES");
	            IvParameterSpec iv = new IvParameterSpec(bytesIV);
	            cipher.init(Cipher.DECRYPT_MODE, aesKey, iv);
	
	            planeByte = cipher.doFinal(encryptedBytes);
	
	            // Print decryption routine log
	            UtilLog.d("CRYPTO_DEBUG", "Elapsed time: " + (System.currentTimeMillis() - startTime));
	            UtilLog.d("CRYPTO_DEBUG", "Encrypted text (hex): " + encryptedBytes);
	            UtilLog.d("CRYPTO_DEBUG", "Decrypted text: " + planeByte);
	            UtilLog.d("CRYPTO_DEBUG", "------ Decryption DONE -----");
	        }
	        catch (Exception ex)
	        {
	            UtilLog.e("CRYPTO_DEBUG", "Error decrypting text: \n\t" + encryptedBytes);
	            UtilLog.e("CRYPTO_DEBUG", "Error message: " + ex.getMessage());
	            planeByte = null;
	        }
        }
        return planeByte;
    }

    // -----------------------------------------------------------------
    /**
     * Returns a {@link CipherOutputStream} whose cipher is initialised in
     * encryption mode with the session IV.
     * 
     * @param output OutputStream {@link OutputStream} object.
     * @param key Encryption/Decryption key.
     * @return CipherOutputStream {@link CipherOutputStream} object, or null on error.
     */
    public CipherOutputStream encryptOutputStream(OutputStream output, 
    												String key)
    {
    	CipherOutputStream cos = null;
        try
        {
            SecretKey aesKey = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(bytesIV);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, iv);
            
            cos = new CipherOutputStream(output, cipher);
        }
        catch(Exception e)
        {          
        }
        return cos; 
    }

    // -----------------------------------------------------------------
    /**
     * Returns a {@link CipherInputStream} whose cipher is initialised in
     * decryption mode with the session IV.
     * 
     * @param input {@link InputStream} object.
     * @param key Encryption/Decryption key.
     * @return CipherInputStream {@link CipherInputStream} object, or null on error.
     */
    public CipherInputStream decryptInputStream(InputStream input,
    											  String key)
    {
    	CipherInputStream cis = null;
        try
        {
        	SecretKey aesKey = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(bytesIV);            	
            cipher.init(Cipher.DECRYPT_MODE, aesKey, iv);
            
            cis = new CipherInputStream(input, cipher);
        }
        catch(Exception e)
        {           
        }
        return cis;  
    }

    
    // -----------------------------------------------------------------
    /**
     * Encrypt the text with AES algorithm with given key.
     * 
     * @param encryptionKey String Key to use as a secret encryption key.
     * @param textToEncrypt String a plain text to encrypt.
     * @return hex string of the encrypted bytes. Returns null in case of
     * 		   error.
     */
    public static String encryptAES(String encryptionKey, String textToEncrypt) 
    {
        String encryptedText = null;

        try 
        {
        	//create a key based on the encryption key and use AES algorithm
            byte[] rawKey = encryptionKey.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
                        
            //create a cipher and initiate it with the above created key information
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            
            //encrypt the text with the above initialized cipher
            byte[] encryptedBytes = cipher.doFinal(textToEncrypt.getBytes());
            
            //transform the bytes of encrypted text into hex string
            encryptedText = byteToHex(encryptedBytes);
         } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }

        return encryptedText;
    }
    
    
    // -----------------------------------------------------------------
    /**
     * Decrypt the text with AES algorithm with given key.
     * 
     * @param decryptionKey String Key to use as a secret encryption key.
     * @param textToDecrypt String Hex string to decrypt.
     * @return decrypted text. Returns null in case of
     * 		   error or if the input is null or empty.
     */
    public static String decryptAES(String decryptionKey, String textToDecrypt)
    {
        String decryptedText = null;
        if(textToDecrypt != null && textToDecrypt != "")
        {            
	        try 
	        {
	        	//create a key based on the encryption key and use AES algorithm
	            byte[] rawKey = decryptionKey.getBytes();
	            
	            //transform the string hex into byte array and compose it into an encrypted text
	            byte[] encryptedText = hexToByte(textToDecrypt);
	            
	            //compose a key with the above byte array and use AES algorithm
	            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
	
	            //create a cipher and initiate it with the above created key information
	            Cipher cipher = Cipher.getInstance("AES");
	            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
	
	            //decrypt the text with the above initialized cipher
	            byte[] decryptedBytes = cipher.doFinal(encryptedText);
	            
	            //create a new string from the bytes of the decrypted text
	            decryptedText = new String(decryptedBytes);     
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
        }
        return decryptedText;
    }


    // -----------------------------------------------------------------
    /**
     * Refresh (set new) IV (Initial Value) to use in CBC(Cipher Block Chaining).
     */
    public void refreshIV()
    {        
    	bytesIV = new byte[16];
        randomizer.nextBytes(bytesIV);
        
        UtilLog.d("CRYPTO_DEBUG", "----- Refreshed IV (hex) -----");
    }

    // -----------------------------------------------------------------
    /**
     * Get an IV to use in the session. 
     * @return An IV.
     */    
    public byte[] getIV()
    {        
    	return bytesIV;
    }

    // -----------------------------------------------------------------
    /**
     * Get a 32-byte array holding the session IV at the given offset,
     * surrounded by random bytes.
     * @param ivLength The offset at which the IV is placed (0 to 16).
     * @return The padded IV.
     */
    public byte[] getIVWithOffset(int ivLength)
    {
    	byte[] finalResult = new byte[32];
    	byte[] randombytes = new byte[16];
    	
    	randomizer.nextBytes(randombytes);
    	System.arraycopy(randombytes, 0, finalResult, 0, ivLength);
    	System.arraycopy(bytesIV, 0, finalResult, ivLength, 16);
    	System.arraycopy(randombytes, ivLength, finalResult, ivLength + 16, finalResult.length - ivLength - 16);
    	
    	return finalResult;    
    }

    // -----------------------------------------------------------------
    /**
     * Get hash value of the given string, by using CRC32 algorithm.
     * 
     * @param textToHash the string to hash.
     * @return hash value for the given string. Returns 0 if the input string 
     * 		   is empty or null.
     */
    public static long getHash(final String textToHash)
    {
        long hash = 0;
        UtilLog.d("CRYPTO_DEBUG", "----- Hashing STARTED -----");

        if(textToHash == null || textToHash == "")
        {
        	return hash;
        }

        long startTime = System.currentTimeMillis();

        crc32CheckSum.reset();
	    crc32CheckSum.update(textToHash.getBytes());
	    hash = crc32CheckSum.getValue();

        UtilLog.d("CRYPTO_DEBUG", "Elapsed time: " + (System.currentTimeMillis() - startTime));
        UtilLog.d("CRYPTO_DEBUG", "Text to hash: " + textToHash);
        UtilLog.d("CRYPTO_DEBUG", "Hash value: " + hash);
        UtilLog.d("CRYPTO_DEBUG", "----- Hashing DONE -----");

        return hash;
    }


    // -----------------------------------------------------------------
    /**
     * Covert byte array to hex string.
     * 
     * @param byteArray byte[] Byte array to convert.
     * @return String The converted hex string. Returns null if byteArray is
     * 		   null or has 0 length.
     */
	public static String byteToHex(byte[] byteArray)
    {
		String result = null;
		if(byteArray != null && byteArray.length != 0)
		{
            StringBuilder strOut = new StringBuilder(byteArray.length << 1);
            for (byte theByte : byteArray) 
            {
            	strOut.append(HEX.charAt((theByte >> 4) & 0x0f)).append(HEX.charAt(theByte & 0x0f));
            }			

            result =  strOut.toString();
		}
        
        return result;
    }

	// -----------------------------------------------------------------
   /**
    * Covert hex string to byte array.
    * 
    * @param hexString String Hex string to convert.
    * @return byte[] The converted byte array. 
    */
	public static byte[] hexToByte(String hexString) 
	{
		int len = hexString.length() >> 1;
        byte[] result = new byte[len];
        
        for (int i = 0; i < len; i++) 
        {
        	result[i] = Integer.valueOf(hexString.substring(i << 1, (i << 1) + 2), 16).byteValue();
        }
        
		return result;
	}
}
