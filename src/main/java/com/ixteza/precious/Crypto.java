/*
 * Encrypts strings with a password-based cipher. The constructor derives one key from a secret and
 * initialises an encrypt cipher and a decrypt cipher. encrypt returns the ciphertext as lowercase
 * hex, and decrypt parses that hex back and returns the UTF-8 text. Static helpers provide hex
 * encoding and a SHA-256 digest.
 */
package com.ixteza.precious;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Crypto {

    private static String logTag = "Crypto";

    private byte[] salt = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * The same salt and iteration count go into both the key spec and the cipher parameters;
     * encryption and decryption must use matching values or decrypt fails.
     */
    private int iterationCount = 1972;
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Creates the PBE encrypt and decrypt ciphers for the given secret.
     */
    public Crypto (String a_secret) {
        try {
            PBEKeySpec pbeKeySpec = new PBEKeySpec(a_secret.toCharArray(), salt, iterationCount);

            SecretKey key = SecretKeyFactory.getInstance(
                    "PBEWITHSHA256AND128BITAES-CBC-BC").generateSecret(pbeKeySpec);

            encryptCipher = Cipher.getInstance(key.getAlgorithm());
            decryptCipher = Cipher.getInstance(key.getAlgorithm());

            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, iterationCount);

            encryptCipher.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
        } catch (Exception e) {
            // Any setup failure, such as an unknown algorithm name, surfaces as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private static final String HEX = "0123456789abcdef";
    private static void appendHex(StringBuffer sb, byte b) {
        // Each byte becomes two hex digits, high nibble first; for example, byte -1 gives "ff",
        // because masking with 0x0f drops the sign-extended bits.
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }

    public String encrypt(String str) {
        byte[] utf8;
        try {
            utf8 = str.getBytes("UTF8");
            byte[] enc = encryptCipher.doFinal(utf8);
            return toHex(enc);
        } catch (Exception e) {
            throw new IllegalStateException("Error encrypting: " + e.getMessage(), e);
        }
    }

    public String decrypt(String str) {
        byte[] utf8;
        try {
            int len = str.length() / 2;
            byte[] buf = new byte[len];
            for (int i=0; i<len; i++)
            {
                // Each pair of digits is parsed as 0 to 255 and then narrowed, so "ff" becomes 255
                // and then byte -1, the reverse of appendHex; an odd trailing digit is ignored.
                buf[i] = Integer.valueOf(str.substring(i*2,(i*2)+2),16).byteValue();
            }

            utf8 = decryptCipher.doFinal(buf);

            return new String(utf8, "UTF8");

        } catch (Exception e) {
           throw new IllegalStateException("Error decrypting: " + e.getMessage(), e);
        }
    }

    public static byte[] getHash(String a_string) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            PreciousLog.log(logTag, PreciousLog.LoggingLevel.ERROR, e.getMessage() + "\n");
            e.printStackTrace();
        }
        digest.reset();

        // getBytes() without a charset uses the platform default encoding, so the digest of
        // non-ASCII text depends on that default.
        return digest.digest(a_string.getBytes());
    }
}
