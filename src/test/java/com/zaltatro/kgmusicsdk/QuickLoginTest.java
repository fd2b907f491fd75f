/*
 * Installs a package under the music app's name through Robolectric's package manager, then checks
 * that quickLogin starts it with the app's registration only when it supports quick login and
 * holds a login, and otherwise returns NO_SUPPORT or NO_LOGIN. It also checks that a token handed
 * back by the music app logs its user in through loginWithQuickLoginToken, and that malformed
 * tokens or unknown users end in onFail.
 */
package com.zaltatro.kgmusicsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** quickLogin against a music app installed through Robolectric's package manager. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest extends ServiceTestCase {

    /**
     * The package name under which quickLogin looks for the music app.
     */
    static final String MUSIC_APP = "com.zaltatro.android";

    /**
     * Gives each test a fresh folder to serve as the installed app's dataDir.
     */
    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        // A real Activity, so the started Intent can be read back from its shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Installs the music app with the given quick login version (null: no meta-data); returns its package context. */
    static Context installMusicApp(Context context, Integer quickLoginVersion, String dataDir) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = MUSIC_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MUSIC_APP;
        info.applicationInfo.dataDir = dataDir;
        // A null version leaves metaData unset; the refusal test uses this to cover a package
        // without the quick login entry.
        if (quickLoginVersion != null) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putInt("quick_login_version", quickLoginVersion);
        }
        // The refusal test installs several times under the same name, relying on each install
        // replacing the last.
        shadowOf(context.getPackageManager()).installPackage(info);
        return context.createPackageContext(MUSIC_APP, Context.CONTEXT_IGNORE_SECURITY);
    }

    @Test
    public void quickLoginStartsTheMusicAppWithTheRegisteredApp() throws Exception {
        Context musicApp = installMusicApp(activity, 2, dataDir.getRoot().getPath());
        // The stored login is JSON holding kg_userId, Base64-encoded under the key "fanxing" in
        // the preferences file of the same name.
        String stored = new JSONObject().put("kg_userId", "10001").toString();
        musicApp.getSharedPreferences("fanxing", Context.MODE_PRIVATE).edit()
                .putString("fanxing", Base64.encodeToString(stored.getBytes("UTF-8"), Base64.DEFAULT)).commit();

        // 0 means the music app was started.
        assertEquals(0, sdk.quickLogin(activity, "demo://back", "Demo"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("kugou://start.quicklogin", started.getDataString());
        JSONObject third = new JSONObject(started.getStringExtra("quick_login_third_content"));
        // The third-party content carries the appid and appkey from the app's registration.
        assertEquals("appid-1", third.getString("third_appid"));
        assertEquals("key-1", third.getString("third_appkey"));

        Context application = activity.getApplicationContext();
        // A non-Activity context works as well, with no return address or name.
        assertEquals(0, sdk.quickLogin(application, null, null));
        // The Intent has FLAG_ACTIVITY_NEW_TASK, which Android needs when starting an activity
        // from a non-Activity context.
        assertTrue((shadowOf((Application) application).getNextStartedActivity().getFlags()
                & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void quickLoginRefusesWithoutASupportingAppOrItsLogin() throws Exception {
        // NO_SUPPORT covers three cases: no package, a package without the version entry, and
        // version 1. Version 2 without a stored login gives NO_LOGIN.
        assertEquals(KGQuickLoginParam.NO_SUPPORT, sdk.quickLogin(activity, null, null));
        installMusicApp(activity, null, dataDir.getRoot().getPath());
        assertEquals(KGQuickLoginParam.NO_SUPPORT, sdk.quickLogin(activity, null, null));
        installMusicApp(activity, 1, dataDir.getRoot().getPath());
        assertEquals(KGQuickLoginParam.NO_SUPPORT, sdk.quickLogin(activity, null, null));
        installMusicApp(activity, 2, dataDir.getRoot().getPath());
        assertEquals(KGQuickLoginParam.NO_LOGIN, sdk.quickLogin(activity, null, null));
        // None of the refusals started an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** The token as the music app hands it back: Base64 of its JSON. */
    private static String quickLoginToken(String p) throws Exception {
        // The fields match the parameters of the API client's quick login call, with "p" as the
        // user id.
        String json = new JSONObject().put("p", p).put("quick_login_third_content", "{}").put("clientver", "1.0")
                .put("key", "k").put("time", "1700000000").toString();
        return Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT);
    }

    @Test
    public void aQuickLoginTokenLogsTheMusicAppsUserIn() throws Exception {
        String token = quickLoginToken("10002");
        JSONObject user = success(resp -> sdk.loginWithQuickLoginToken(token, resp)).getJSONObject("data");
        assertEquals(10002, user.getInt("userid"));
        assertEquals("Chen Mo", user.getString("nickname"));
        // After the quick login, privilegeQuery answers with status 1.
        assertEquals(1, success(sdk::privilegeQuery).getInt("status"));
    }

    @Test
    public void aQuickLoginTokenThatIsNotTheAppsJsonOrUserFails() throws Exception {
        String partial = new JSONObject().put("p", "10001").toString();
        // Three tokens are tried: Base64 of text that is not JSON, JSON with only "p", and a
        // complete token for user "99", who does not exist. Each must reach onFail.
        for (String token : new String[]{Base64.encodeToString("not json".getBytes("UTF-8"), Base64.DEFAULT),
                Base64.encodeToString(partial.getBytes("UTF-8"), Base64.DEFAULT), quickLoginToken("99")}) {
            failure(resp -> sdk.loginWithQuickLoginToken(token, resp));
        }
    }
}
