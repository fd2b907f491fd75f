package com.zaltatro.kgmusicsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** quickLogin against a music app installed through Robolectric's package manager. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {

    static final String MUSIC_APP = "com.zaltatro.android";

    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGMusicSDK.sharedInstance().registerWithAppID("key-1", "appid-1", "mid-1", "Demo", "1.0");
    }

    /** Installs the music app with the given quick login version; returns its package context. */
    static Context installMusicApp(Context context, int quickLoginVersion, String dataDir) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = MUSIC_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MUSIC_APP;
        info.applicationInfo.dataDir = dataDir;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("quick_login_version", quickLoginVersion);
        shadowOf(context.getPackageManager()).installPackage(info);
        return context.createPackageContext(MUSIC_APP, Context.CONTEXT_IGNORE_SECURITY);
    }

    @Test
    public void quickLoginStartsTheMusicAppWithTheRegisteredApp() throws Exception {
        Context musicApp = installMusicApp(activity, 2, dataDir.getRoot().getPath());
        String stored = new JSONObject().put("kg_userId", "10001").toString();
        musicApp.getSharedPreferences("fanxing", Context.MODE_PRIVATE).edit()
                .putString("fanxing", Base64.encodeToString(stored.getBytes("UTF-8"), Base64.DEFAULT)).commit();

        assertEquals(0, KGMusicSDK.sharedInstance().quickLogin(activity, "demo://back", "Demo"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("kugou://start.quicklogin", started.getDataString());
        JSONObject third = new JSONObject(started.getStringExtra("quick_login_third_content"));
        assertEquals("appid-1", third.getString("third_appid"));
        assertEquals("key-1", third.getString("third_appkey"));
    }

    @Test
    public void quickLoginRefusesWithoutASupportingAppOrItsLogin() throws Exception {
        assertEquals(KGQuickLoginParam.NO_SUPPORT, KGMusicSDK.sharedInstance().quickLogin(activity, null, null));
        installMusicApp(activity, 1, dataDir.getRoot().getPath());
        assertEquals(KGQuickLoginParam.NO_SUPPORT, KGMusicSDK.sharedInstance().quickLogin(activity, null, null));
        installMusicApp(activity, 2, dataDir.getRoot().getPath());
        assertEquals(KGQuickLoginParam.NO_LOGIN, KGMusicSDK.sharedInstance().quickLogin(activity, null, null));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aQuickLoginTokenThatIsNotTheAppsJsonFails() throws Exception {
        String partial = new JSONObject().put("p", "10001").toString();
        for (String token : new String[]{Base64.encodeToString("not json".getBytes("UTF-8"), Base64.DEFAULT),
                Base64.encodeToString(partial.getBytes("UTF-8"), Base64.DEFAULT)}) {
            final String[] failure = new String[1];
            final CountDownLatch done = new CountDownLatch(1);
            KGMusicSDK.sharedInstance().loginWithQuickLoginToken(token, new IKGMusicHttpResp() {
                @Override
                public void onSuccess(JSONObject response) {
                    done.countDown();
                }

                @Override
                public void onFail(String errMsg) {
                    failure[0] = errMsg;
                    done.countDown();
                }
            });
            done.await(10, TimeUnit.SECONDS);
            assertNotNull(token, failure[0]);
        }
    }
}
