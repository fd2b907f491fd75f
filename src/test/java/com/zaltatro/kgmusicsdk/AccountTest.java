/*
 * Drives registration, mobile and token logins, verify codes, VIP info and privileges through the
 * SDK against the test server. The sdk, server, success, failure and loginWithNewMobile helpers
 * come from ServiceTestCase.
 */
package com.zaltatro.kgmusicsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaltatro.common.player.kugouplayer.NativeParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registration, logins, VIP and privileges against the music service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServiceTestCase {

    @Test
    public void theAppsRegistrationGoesWithItsRequests() throws Exception {
        assertSame(sdk, KGMusicSDK.sharedInstance());
        assertEquals("0.3.4", sdk.version());
        loginWithNewMobile();
        // Under the first registration, activation answers with status 0.
        assertEquals(0, success(sdk::activateprivilege).getInt("status"));

        // Re-registering as PAID_APP and logging in again makes the same activation answer with
        // status 1.
        sdk.registerWithAppID("key-2", PAID_APP, "mid-2", "Demo", "1.0");
        loginWithNewMobile();
        assertEquals(1, success(sdk::activateprivilege).getInt("status"));
    }

    @Test
    public void loginWithMobileMakesTheCurrentLogin() throws Exception {
        JSONObject user = loginWithNewMobile();
        assertTrue(user.getString("nickname").startsWith("User "));
        // parseLogin stored the login token in the shared client, which is where NativeParams
        // reads it.
        assertEquals(user.getString("token"), NativeParams.getToken(null));
    }

    @Test
    public void loginWithTokenTakesOnlyATokenIssuedToThatUser() throws Exception {
        JSONObject user = loginWithNewMobile();
        String userid = user.getString("userid");
        JSONObject again = success(resp -> sdk.loginWithToken(userid, user.getString("token"), resp));
        assertEquals(user.getInt("userid"), again.getJSONObject("data").getInt("userid"));

        // An unissued token, or another user's token as in the next line, still reaches onSuccess,
        // but with status 0.
        assertEquals(0, success(resp -> sdk.loginWithToken(userid, "not-issued", resp)).getInt("status"));
        assertEquals(0, success(resp -> sdk.loginWithToken("10001", user.getString("token"), resp)).getInt("status"));
        sdk.registerWithAppID("key-1", "appid-1", "mid-1", "Demo", "1.0");
        assertEquals(0, success(sdk::privilegeQuery).getInt("status"));
    }

    @Test
    public void verifyCodesGoToElevenDigitMobilesAndMustMatch() throws Exception {
        // A ten-digit number is refused.
        assertEquals(0, success(resp -> sdk.requestVerifyCode("1391234567", resp)).getInt("status"));
        String mobile = "13912345678";
        assertEquals(1, success(resp -> sdk.requestVerifyCode(mobile, resp)).getInt("status"));
        // Picks a code that cannot match the one the server issued: "111111" when the issued code
        // is "000000", otherwise "000000".
        String wrong = server.lastCode(mobile).equals("000000") ? "111111" : "000000";
        assertEquals(0, success(resp -> sdk.loginWithMobile(RuntimeEnvironment.getApplication(), mobile, wrong,
                resp)).getInt("status"));
    }

    @Test
    public void isVIPChecksTheToken() throws Exception {
        JSONObject user = loginWithNewMobile();
        String userid = user.getString("userid");
        JSONObject vip = success(resp -> sdk.isVIP(userid, user.getString("token"), resp)).getJSONObject("data");
        assertEquals(0, vip.getInt("is_vip"));
        // Unlike the token login, a bad token here ends in onFail.
        failure(resp -> sdk.isVIP(userid, "not-issued", resp));
    }

    @Test
    public void anActivatedPrivilegeMakesTheUserVIP() throws Exception {
        sdk.registerWithAppID("key-2", PAID_APP, "mid-2", "Demo", "1.0");
        JSONObject user = loginWithNewMobile();
        // Before activation, the privilege is a JSON null.
        assertTrue(success(sdk::privilegeQuery).getJSONObject("data").isNull("privilege"));

        assertEquals(1, success(sdk::activateprivilege).getInt("status"));
        JSONObject privilege = success(sdk::privilegeQuery).getJSONObject("data").getJSONObject("privilege");
        JSONObject vip = success(resp -> sdk.isVIP(user.getString("userid"), user.getString("token"), resp))
                .getJSONObject("data");
        assertEquals(1, vip.getInt("is_vip"));
        // The VIP end time matches the activated privilege's end time.
        assertEquals(privilege.getString("end_time"), vip.getString("vip_end_time"));
    }
}
