/*
 * Checks the bridge that the native player calls through NativeParams. The token, machine id and
 * time stamp must read back what the SDK holds, RSA encryption must round-trip with a freshly
 * generated key pair, and jStatistics must log the current process's command line.
 */
package com.zaltatro.common.player.kugouplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.zaltatro.kgmusicsdk.KGMusicSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/** What the native player asks of the SDK, through NativeParams and jStatistics. */
@RunWith(RobolectricTestRunner.class)
public class NativePlayerTest {

    @Test
    public void nativeParamsHandOverTheTokenMidAndTime() {
        // Registration stores "mid-42" as the client's mid, which getMachineIdCode returns.
        KGMusicSDK.sharedInstance().registerWithAppID("key-1", "appid-1", "mid-42", "Demo", "1.0");
        // setToken writes into the shared API client, so getToken reads the same value back.
        assertEquals(0, NativeParams.setToken("token-7"));
        assertEquals("token-7", NativeParams.getToken(null));
        assertEquals("mid-42", NativeParams.getMachineIdCode(null));
        // The stamp is in seconds, so five seconds of slack covers the time between the call and
        // the test's own clock.
        assertTrue(Math.abs(Long.parseLong(NativeParams.getTimeStamp(null)) - System.currentTimeMillis() / 1000) < 5);
    }

    @Test
    public void encryptionUsesTheKeyHandedOver() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key with PKCS#1 padding takes at most 128 - 11 = 117 bytes, well above the 11
        // bytes of "secret text".
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        assertEquals(0, NativeParams.setRSAKey(Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT)));

        String encrypted = NativeParams.getEncryptText("secret text");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Only the matching private key can decrypt this, which shows the handed-over public key
        // was used.
        assertEquals("secret text", new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8"));

        // Whether Base64 or X.509 parsing rejects this text, setRSAKey catches the exception and
        // returns -1.
        assertEquals(-1, NativeParams.setRSAKey("no key"));
    }

    @Test
    public void sendStatisticsLogsTheCommandLineOfTheProcess() throws Exception {
        // /proc/self resolves to the test process's own pid directory, so this test needs Linux.
        String pid = new File("/proc/self").getCanonicalFile().getName();
        jStatistics.sendStatistics(pid.getBytes());
        String logged = ShadowLog.getLogsForTag("jStatistics").get(0).msg;
        assertTrue(logged, logged.startsWith("jStatistics:av=") && logged.contains("java"));
    }
}
