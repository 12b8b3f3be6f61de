/*
 * Returns the MD5 hash of a string as 32 lowercase hex characters, encoding the string with the
 * platform default charset. It returns null only if the MD5 algorithm is unavailable, and a null
 * string throws at getBytes.
 */
package com.welritec.mojie.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String data) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] btInput = data.getBytes();
            md.update(btInput);
            byte[] digest = md.digest();

            int j = digest.length;
            char hexChars[] = new char[j * 2];
            int k = 0;
            // MD5 digests are always 16 bytes. For byte 0xA3 the masked high nibble 0xA gives 'a'
            // and the low nibble 3 gives '3'; the & 0xf also strips the sign bits that a negative
            // byte brings into the shift.
            for (int i = 0; i < 16; i++) {
                byte byte0 = digest[i];
                hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf];
                hexChars[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(hexChars);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
