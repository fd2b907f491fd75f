package com.zaltatro.common.player.kugouplayer;

import android.content.Context;
import android.util.Base64;

import com.zaltatro.common.KGMusicApiClient;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * What the native player asks the SDK for: the current login's token, the registered machine id,
 * encryption with the RSA key it hands over, and the time stamp. Each member takes the Object that
 * NativeParams passes through.
 */
public class NativeTokenHelper {

    private static NativeTokenHelper mInstance;

    private volatile PublicKey rsaKey;

    /**
     * context is not used; there is one helper per process.
     */
    public static synchronized NativeTokenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NativeTokenHelper();
        }
        return mInstance;
    }

    public int setToken(Object obj) {
        KGMusicApiClient.getInstance().setToken(String.valueOf(obj));
        return 0;
    }

    public String getToken(Object obj) {
        return KGMusicApiClient.getInstance().getToken();
    }

    public String getMachineIdCode(Object obj) {
        return KGMusicApiClient.getInstance().getMid();
    }

    /**
     * obj is an RSA public key, Base64 of its X.509 encoding.
     * @return 0 when it reads, -1 when not
     */
    public int setRSAKey(Object obj) {
        try {
            byte[] encoded = Base64.decode(String.valueOf(obj), Base64.DEFAULT);
            rsaKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
            return 0;
        } catch (Exception e) {
            // A key that fails to read leaves the earlier key in place.
            return -1;
        }
    }

    /**
     * @return the text encrypted with the key that setRSAKey took, in Base64 without line breaks;
     * null while no key is set
     */
    public String getEncryptText(Object obj) {
        // Read once, so a setRSAKey on another thread can't swap the key between the null check
        // and init.
        PublicKey key = rsaKey;
        if (key == null) {
            return null;
        }
        try {
            // A new Cipher per call, as one Cipher instance must not be used by two threads at
            // once.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding takes 11 bytes, so a 1024-bit key encrypts at most 117 bytes of
            // UTF-8. Longer text throws and gives null.
            return Base64.encodeToString(cipher.doFinal(String.valueOf(obj).getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The current Unix time in seconds, as text. */
    public String getTimeStamp(Object obj) {
        // Integer division drops the milliseconds: 1700000000999 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
