/*
 * Turns a team id and product id into a short base-62 id. hash formats "agc:{team}@{product}",
 * takes the MD5 of its UTF-8 bytes and renders the digest as hex. The hex is read as a
 * non-negative BigInteger, and encode writes that number with the digits 0-9, a-z, A-Z.
 */
package com.huawei.agconnect.function.internal.util;

import android.support.annotation.NonNull;

import com.huawei.agconnect.common.api.Logger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

/**
 * {@link HashUtil} encode class.
 *
 */
public class HashUtil {
    private static final String TAG = "HashUtil";
    private static final String BASE_62 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * DIVISOR is 62, and BIT_MAX is 61, the value of the largest single digit.
     */
    private static final BigInteger DIVISOR = new BigInteger(String.valueOf(BASE_62.length()));
    private static final BigInteger BIT_MAX = DIVISOR.subtract(BigInteger.ONE);

    public static String hash(@NonNull String teamId, @NonNull String productId) {
        return md5(MessageFormat.format("agc:{0}@{1}", teamId, productId));
    }

    private static String md5(String originalString) {
        byte[] encodedHash = new byte[0];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            encodedHash = digest.digest(originalString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException exception) {
            Logger.e(TAG, "UnsupportedEncodingException");
        } catch (NoSuchAlgorithmException exception) {
            Logger.e(TAG, "NoSuchAlgorithmException");
        }
        String hexString = bytesToHex(encodedHash);
        // The hex has no sign, so the number is non-negative and every remainder in encode indexes
        // BASE_62 within 0..61.
        return encode(new BigInteger(hexString, 16));
    }

    private static String encode(BigInteger num) {
        StringBuilder sb = new StringBuilder();
        // while the value exceeds the largest single digit, keep dividing by the base
        while (num.compareTo(HashUtil.BIT_MAX) > 0) {
            // Digits come out least significant first. For 125: 125 mod 62 = 1 gives '1', then
            // 125/62 = 2 ends the loop, '2' is appended, and the reversal yields "21".
            int index = num.mod(HashUtil.DIVISOR).intValue();
            sb.append(HashUtil.BASE_62.charAt(index));
            num = num.divide(HashUtil.DIVISOR);
        }
        // The last quotient is at most 61, so it is one digit. An input of 0 skips the loop and
        // gives "0".
        sb.append(HashUtil.BASE_62.charAt(num.intValue()));
        return sb.reverse().toString();
    }

    private static String bytesToHex(byte[] hash) {
        StringBuilder hexString = new StringBuilder();
        for (byte aHash : hash) {
            // Masking with 0xff maps a negative byte to 0..255. For example, -1 becomes "ff", and
            // 10 becomes "a", which is padded to "0a" so each byte gives two characters.
            String hex = Integer.toHexString(0xff & aHash);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }
}
