package ctrip.android.view.slideviewlib.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The captcha's cipher: AES (ECB, PKCS5 padding) with the key the captcha service gave the app,
 * the cipher text in Base64 without line breaks.
 */
public class AESEncrypt {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final SecretKeySpec key;

    /** key: 16, 24 or 32 characters. */
    public AESEncrypt(String key) {
        this.key = new SecretKeySpec(key.getBytes(UTF8), "AES");
    }

    /** null when the text cannot be encrypted. */
    public String encrypt(String srcData) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(srcData.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** null when the text is not a cipher text of this key. */
    public String decrypt(String sSrc) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(sSrc, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher;
    }
}
