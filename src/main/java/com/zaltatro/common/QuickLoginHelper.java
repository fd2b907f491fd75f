/*
 * Hands sign-in off to a companion app identified by a hard-coded package, then exchanges the
 * token it sends back for a session. startQuickLoginApp checks the companion's manifest meta-data
 * for a quick-login version and reads a Base64 JSON record from its shared preferences to confirm
 * a signed-in user. Only then does it fire a view intent carrying this app's id and key from the
 * shared KGMusicApiClient. loginWithQuickLoginToken later decodes the returned token and posts its
 * fields through a new KGMusicApiClient, then passes the resulting user id and token to the shared
 * client's loginWithToken.
 */
package com.zaltatro.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zaltatro.kgmusicsdk.IKGMusicHttpResp;
import com.zaltatro.kgmusicsdk.KGQuickLoginParam;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginHelper {

    /**
     * These keys name the intent extras the companion reads; QL_VERSION is the meta-data key
     * checked before launch, and QL_ACTION is parsed into the intent's data URI.
     */
    final private String QL_URI = "quick_login_uri";//酷狗APP使用的uri key
    final private String QL_APP_NAME = "quick_login_app_name";//酷狗APP展示的名称
    final private String QL_THIRD_CONTENT = "quick_login_third_content";//酷狗APP需要的第三方内容，json字符串
    final private String QL_VERSION = "quick_login_version";//酷狗APP快登版本号的meta-data key
    final private String QL_ACTION = "kugou://start.quicklogin";//酷狗APP启动action

    /**
     * 启动酷狗APP的快登
     * @param context activity/applicationContext
     * @param uri 对方APP的uri【可选】
     * @param appName 对方APP的名称【可选】
     * @return 0:成功跳转;-1 快登暂未支持;-2 快登未登录
     */
    public int startQuickLoginApp(Context context, String uri, String appName){
        //需要版本号从2开始
        int ql_version_code = 0;
        String packageName = "com.zaltatro.android";
        try {
            // If the package is not installed, NameNotFoundException leaves the version at 0, and
            // an app with no meta-data bundle also yields 0, so both cases end in NO_SUPPORT
            // below.
            Bundle bundle = context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_META_DATA).metaData;
            ql_version_code = bundle == null ? 0 : bundle.getInt(QL_VERSION, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Versions 0 and 1 are rejected, so only a companion declaring 2 or higher is launched;
        // for example, meta-data value 1 returns -1.
        if(ql_version_code <= 1){
            return KGQuickLoginParam.NO_SUPPORT;
        }
        boolean isKugouLogin = false;
        try {
            // Any failure in this block is swallowed and leaves isKugouLogin false, so the method
            // returns NO_LOGIN; this covers a missing package context, bad Base64, non-JSON text
            // or a missing kg_userId field.
            Context friendContext = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences preferences = friendContext.getSharedPreferences("fanxing",
                    Context.MODE_PRIVATE
                            | Context.MODE_MULTI_PROCESS);
            String value = preferences.getString("fanxing", "");
            // A missing preference gives the default "", which decodes to an empty string, and new
            // JSONObject("") then throws, so an absent record counts as not signed in.
            String json = new String(Base64.decode(value, Base64.DEFAULT));
            JSONObject data = new JSONObject(json);
            String userid = data.getString("kg_userId");
            // The user id is written to the shared client as soon as it parses, before the flag
            // below is set.
            KGMusicApiClient.getInstance().setUserId(userid);
            if(!TextUtils.isEmpty(json)){
                isKugouLogin = true;
            }
        } catch (Exception e) {

        }
        if(!isKugouLogin){
            return KGQuickLoginParam.NO_LOGIN;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // uri and appName are optional and may be null; they travel as extras unchanged.
        intent.putExtra(QL_URI, uri);
        intent.putExtra(QL_APP_NAME, appName);
        JSONObject jsonObject = new JSONObject();
        try {
            // The third-party content extra becomes JSON text of the form
            // {"third_appid":…,"third_appkey":…}, built from the values registered on the shared
            // client.
            jsonObject.put("third_appid", KGMusicApiClient.getInstance().getAppId());
            jsonObject.put("third_appkey", KGMusicApiClient.getInstance().getAppKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra(QL_THIRD_CONTENT, jsonObject.toString());
        intent.setData(Uri.parse(QL_ACTION));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return 0;
    }

    /**
     * 根据酷狗快登token登录获取token
     * @param token quickLoginToken
     */
    public void loginWithQuickLoginToken(String token, final IKGMusicHttpResp resp){
        try {
            // The token must be Base64 JSON with fields p, quick_login_third_content, clientver,
            // key and time. Bad Base64 raises IllegalArgumentException, and bad JSON or a missing
            // field raises JSONException; both reach the caller through resp.onFail.
            String data = new String(Base64.decode(token, Base64.DEFAULT));
            Log.d("quick_login", "loginWithQuickLoginToken");
            JSONObject jsonObject = new JSONObject(data);
            KGMusicApiClient kgMusicApiClient = new KGMusicApiClient();
            kgMusicApiClient.loginWithQuickLogin(jsonObject.getString("p"), jsonObject.getString("quick_login_third_content"),
                    jsonObject.getString("clientver"), jsonObject.getString("key"), jsonObject.getString("time"),
                    KGMusicApiClient.getInstance().getMid(), new IKGMusicHttpResp() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.d("quick_login", "onSuccess");
                    try {
                        JSONObject data = response.getJSONObject("data");
                        String user_id = data.getString("userid");
                        String token = data.getString("third_token");
                        KGMusicApiClient.getInstance().loginWithToken(user_id, token, resp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resp.onFail(e.toString());
                    }
                }

                @Override
                public void onFail(String errMsg) {
                    resp.onFail(errMsg);
                    Log.d("quick_login", "onFail: "+errMsg);
                }
            });
        } catch (JSONException | IllegalArgumentException e) {
            resp.onFail(e.toString());
            e.printStackTrace();
        }
    }

}
