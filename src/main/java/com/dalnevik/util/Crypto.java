/*
 * Provides hex-encoded DES decryption and MD5 hex digests. decrypt converts a hex string to bytes
 * with hexToBytes, then decrypts them with DES/CBC/PKCS5Padding using a built-in key string. It
 * decodes the plaintext as UTF-8, and any exception during decryption prints a stack trace and
 * yields null. md5 works on its own and returns a 32-character lowercase hex digest, or "" if the
 * MD5 algorithm is unavailable.
 */
package com.dalnevik.util;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Crypto {
    /**
     * A fixed charset for decoding the plaintext, so the result does not depend on the platform
     * default.
     */
    private static final Charset UTF8 = Charset.forName("utf-8");

    /**
     * hexToBytes runs outside the try, so a non-hex character throws NumberFormatException to the
     * caller, while failures inside desDecrypt (bad padding, wrong key) return null.
     */
    public static String decrypt(String message) {
        byte[] desString = hexToBytes(message);
        byte[] result;
        try {
            result = desDecrypt(desString, "KEY_HERE");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return new String(result, UTF8);
    }

    private static byte[] desDecrypt(byte[] data, String key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // getBytes uses the platform default charset; DESKeySpec needs at least 8 bytes and uses
        // only the first 8.
        byte[] keyBytes = key.getBytes();
        // 创建一个DESKeySpec对象
        DESKeySpec desKey = new DESKeySpec(keyBytes);
        // The same key byte array also serves as the CBC initialization vector.
        IvParameterSpec cps = new IvParameterSpec(keyBytes);
        // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // 将DESKeySpec对象转换成SecretKey对象
        SecretKey securekey = keyFactory.generateSecret(desKey);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, cps);
        // 现在，获取数据并解密
        // 正式执行解密操作
        return cipher.doFinal(data);
    }

    /**
     * s.getBytes uses the platform default charset, so non-ASCII input can hash differently across
     * platforms; a null s throws NullPointerException, which the catch does not cover.
     */
    public static final String md5(final String s) {
        // Create MD5 Hash
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps the signed byte to 0–255 so toHexString does not
                // sign-extend; byte -1 becomes "ff", not "ffffffff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single digits, so 0x0a gives "0a" and 16 bytes always give 32 characters.
                while (h.length() < 2) {
                    h = "0" + h;
                }
                buf.append(h);
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter.report(e);
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

    /**
     * 将字符串类型的字节转换为字节数组
     *
     * @param hex
     *            字节字符串
     * @return bytes字节数组
     */
    private static byte[] hexToBytes(String hex) {
        // Empty input returns null. For odd lengths the last character is dropped because length /
        // 2 truncates, so "abc" gives the single byte 0xab.
        if (hex.length() < 1) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int n = 0; n < hex.length() / 2; n++) {
            // Each pair is the high digit times 16 plus the low digit: "7f" is 7*16+15 = 127, and
            // "ff" is 255, which the cast stores as -1.
            bytes[n] = (byte) (Integer.parseInt(hex.substring(n * 2, n * 2 + 1), 16) * 16 + Integer
                    .parseInt(hex.substring(n * 2 + 1, n * 2 + 2), 16));
        }
        return bytes;
    }
}
