/*
 * Decrypts login QR contents. The Base64 text becomes bytes, and those are decrypted with
 * AES/CBC/PKCS5Padding under a fixed 32-byte UTF-8 key (AES-256), with an IV cut from the same key
 * string. The plaintext is read back as UTF-8. Text that is not Base64 is rethrown as
 * IllegalBlockSizeException, so every bad QR reaches the caller through the declared crypto
 * exceptions.
 */
package com.rendanix.dautomallsellcontract.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 로그인 QR 복호화 (AES-256/CBC, Base64)
 */
public class AES256Chiper
{
    /**
     * AppTestBase.qr reads this private field by reflection under this exact name to build login
     * QR codes, so renaming it breaks the tests.
     */
    private static final String secretKey = "d4ut0m4llS3llC0ntr4ctQrL0g1nK3y!";   //32바이트 키
    /**
     * CBC needs a 16-byte IV, so the first 16 characters of the key string are used. The test
     * encoder also reads this field by name.
     */
    private static final byte[] ivBytes = secretKey.substring(0, 16).getBytes();

    /**
     * Base64 로 된 AES 암호문을 평문으로 바꿈
     */
    public static String AES_Decode(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException
    {
        byte[] textBytes;
        try {
            textBytes = Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // This keeps the failure inside the method's declared exceptions instead of an
            // unchecked IllegalArgumentException.
            throw new IllegalBlockSizeException("Base64 암호문이 아님");   //다른 QR 코드
        }
        SecretKeySpec newKey = new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Under a wrong key, or with altered text, doFinal typically fails its padding check and
        // throws BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, newKey, new IvParameterSpec(ivBytes));
        // For example, the text AppTestBase.qr("U1001") produces decodes back to "U1001".
        return new String(cipher.doFinal(textBytes), "UTF-8");
    }
}
