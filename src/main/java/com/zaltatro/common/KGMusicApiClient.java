/*
 * Sends each SDK call to the music service as one GET. The public methods each choose a path,
 * whether the current login goes along, a parser and the call's own parameters, then hand these to
 * request. request merges them with the registration fields of the shared instance, encodes the
 * query and reads the reply on a new thread. The parser's result then reaches onSuccess, while a
 * null result or an I/O error reaches onFail. The setters fill in the registration before any
 * call, and parseLogin replaces userId and token from a login reply with status 1, so such a login
 * must finish before calls that send the current login.
 */
package com.zaltatro.common;

import android.content.Context;

import com.zaltatro.kgmusicsdk.IKGMusicHttpResp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP client of the music service's API behind KGMusicSDK. Each request is one GET, sent off the
 * caller's thread; its reply goes through the ResponseParser method of that request, and the
 * callback gets what the parser returns.
 */
public class KGMusicApiClient {

    /** The setting that names the music service's address; read at each request. */
    public static final String SERVER_PROPERTY = "kgmusic.server";
    /**
     * Used when the system property is unset; request puts the path straight after it, so it holds
     * scheme, host and port with no trailing slash, as every path starts with '/'.
     */
    public static final String DEFAULT_SERVER = "http://localhost:8090";

    /**
     * Created on first use by getInstance; every caller of getInstance, the native helper
     * included, shares this instance's registration and login fields.
     */
    private static KGMusicApiClient mInstance;

    /**
     * Volatile because the setters run on the caller's thread, parseLogin writes userId and token
     * on a request thread, and request reads them on whichever thread calls it.
     */
    private volatile String appKey;
    private volatile String appId;
    /**
     * Sent as "mid" on every request unless a call passes its own "mid"; getMid also hands it to
     * the native player.
     */
    private volatile String mid;
    /**
     * Sent under the name "clientver".
     */
    private volatile String version;
    /**
     * Sent only by calls with own set; set either through setUserId or by a login reply that
     * parseLogin accepts.
     */
    private volatile String userId;
    private volatile String token;

    /** Turns the reply text into what onSuccess gets; null when the reply can't be read. */
    private interface Parser {
        JSONObject parse(String reply);
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized KGMusicApiClient getInstance() {
        if (mInstance == null) {
            mInstance = new KGMusicApiClient();
        }
        return mInstance;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMid() {
        return mid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void loginWithToken(String userid, String token, IKGMusicHttpResp resp) {
        // own is false because the userid and token go as explicit parameters; parseLogin then
        // makes the returned login current.
        request("/v1/login/token", false, this::parseLogin, resp, "userid", userid, "token", token);
    }

    public void loginWithMobile(Context context, String mobile, String code, IKGMusicHttpResp resp) {
        SDKContext.setmContext(context);
        request("/v1/login/mobile", false, this::parseLogin, resp, "mobile", mobile, "code", code);
    }

    public void loginWithQuickLogin(String p, String thirdContent, String clientver, String key, String time,
                                    String mid, IKGMusicHttpResp resp) {
        // Parsed with parseJson, not parseLogin, so this reply does not change the stored userId
        // and token. The "mid" passed here replaces the registered one: with "mid-1" registered
        // and "mid-9" given, the query sends mid=mid-9, still in the second position.
        request("/v1/login/quick", false, ResponseParser::parseJson, resp, "p", p,
                "quick_login_third_content", thirdContent, "clientver", clientver, "key", key,
                "time", time, "mid", mid);
    }

    public void requestVerifyCode(String mobile, IKGMusicHttpResp resp) {
        request("/v1/verify_code", false, ResponseParser::parseJson, resp, "mobile", mobile);
    }

    public void requestVipInfo(String userid, String token, IKGMusicHttpResp resp) {
        // The user and token are passed explicitly rather than taken from the current login.
        request("/v1/vip/info", false, ResponseParser::parseVipInfo, resp, "userid", userid, "token", token);
    }

    public void activatePrivilege(IKGMusicHttpResp resp) {
        // With own set, the current userid and token follow appid, mid and clientver; before any
        // login both are null and are left out.
        request("/v1/privilege/activate", true, ResponseParser::parseJson, resp);
    }

    public void queryPrivilege(IKGMusicHttpResp resp) {
        request("/v1/privilege/query", true, ResponseParser::parseJson, resp);
    }

    public void requestRecommendFM(IKGMusicHttpResp resp) {
        request("/v1/fm/recommend", false, ResponseParser::parseFmList, resp);
    }

    public void requestHotSpecial(int page, int pagesize, IKGMusicHttpResp resp) {
        // The ints become text through String.valueOf when request builds the query.
        request("/v1/special/hot", false, ResponseParser::parseSpecialList, resp, "page", page, "pagesize", pagesize);
    }

    public void requestSpecialDetail(int specialid, int page, int pagesize, IKGMusicHttpResp resp) {
        request("/v1/special/songs", false, ResponseParser::parseFileList, resp, "specialid", specialid,
                "page", page, "pagesize", pagesize);
    }

    public void requestRank(IKGMusicHttpResp resp) {
        request("/v1/rank/list", false, ResponseParser::parseRankList, resp);
    }

    public void requestRankDetail(int rankid, int page, int pagesize, int ranktype, IKGMusicHttpResp resp) {
        request("/v1/rank/songs", false, ResponseParser::parseFileListSimple, resp, "rankid", rankid,
                "page", page, "pagesize", pagesize, "ranktype", ranktype);
    }

    public void requestDailyRecommend(IKGMusicHttpResp resp) {
        request("/v1/song/daily", false, ResponseParser::parseSongList, resp);
    }

    public void requestCloudList(IKGMusicHttpResp resp) {
        request("/v1/cloudlist", true, ResponseParser::parseCollectionList, resp);
    }

    public void fetchCloudListDetail(int listid, int listid_uid, int page, int pagesize, IKGMusicHttpResp resp) {
        request("/v1/cloudlist/songs", true, ResponseParser::parsePlaylistDetail, resp, "listid", listid,
                "listid_uid", listid_uid, "page", page, "pagesize", pagesize);
    }

    public void collectSong(String listId, String hash, IKGMusicHttpResp resp) {
        request("/v1/cloudlist/collect", true, ResponseParser::parsePlaylistInfo, resp, "listid", listId, "hash", hash);
    }

    public void cancelCollectSong(String ids, IKGMusicHttpResp resp) {
        request("/v1/cloudlist/cancel", true, ResponseParser::parseJson, resp, "ids", ids);
    }

    public void searchSingleSong(String word, IKGMusicHttpResp resp) {
        search("/v1/search/song", ResponseParser::parseFilePage, word, resp);
    }

    public void searchLyrics(String word, IKGMusicHttpResp resp) {
        search("/v1/search/lyric", ResponseParser::parseFilePageByDuration, word, resp);
    }

    public void searchAlbum(String word, IKGMusicHttpResp resp) {
        search("/v1/search/album", ResponseParser::parseAlbumList, word, resp);
    }

    public void searchSpecial(String word, IKGMusicHttpResp resp) {
        search("/v1/search/special", ResponseParser::parseSpecialPage, word, resp);
    }

    public void fetchSongInfo(String hash, IKGMusicHttpResp resp) {
        request("/v1/song/info", false, ResponseParser::parseSongDetail, resp, "hash", hash);
    }

    public void fetchAlbumInfo(int albumid, IKGMusicHttpResp resp) {
        request("/v1/album/info", false, ResponseParser::parseAlbumDetail, resp, "albumid", albumid);
    }

    public void fetchAlbumDetail(int albumid, int page, int pagesize, IKGMusicHttpResp resp) {
        request("/v1/album/songs", false, ResponseParser::parseAudioFileList, resp, "albumid", albumid,
                "page", page, "pagesize", pagesize);
    }

    /** Searches ask for the first page of 30, as requestMedia does for hot specials. */
    private void search(String path, Parser parser, String word, IKGMusicHttpResp resp) {
        // A null word drops "keyword" from the query, while an empty word is still sent as
        // "keyword=".
        request(path, false, parser, resp, "keyword", word, "page", 1, "pagesize", 30);
    }

    /** parseUserInfo; a login it reads with status 1 becomes the current login. */
    private JSONObject parseLogin(String reply) {
        JSONObject rs = ResponseParser.parseUserInfo(reply);
        // Only a reply with status 1 replaces the login, so a failed or unreadable login keeps the
        // earlier userId and token.
        if (rs != null && rs.optInt("status") == 1) {
            JSONObject data = rs.optJSONObject("data");
            // optString yields an empty string when data has no such field.
            userId = data.optString("userid");
            token = data.optString("token");
        }
        return rs;
    }

    /**
     * Sends path with the app's registration, the current login when own is set, and params (name,
     * value, ...); later names replace earlier ones, and null values are left out.
     */
    private void request(String path, boolean own, final Parser parser, final IKGMusicHttpResp resp,
                         Object... params) {
        // Names and values alternate; when own is false, userid and token are null and are dropped
        // by the loop below.
        Object[] common = {"appid", appId, "mid", mid, "clientver", version,
                "userid", own ? userId : null, "token", own ? token : null};
        // LinkedHashMap keeps first-insertion order, so common fields come first; a parameter that
        // reuses a common name keeps that name's place but takes the new value.
        Map<String, Object> query = new LinkedHashMap<>();
        for (Object[] list : new Object[][]{common, params}) {
            // Steps in pairs, so params must have an even length; an odd count throws
            // ArrayIndexOutOfBoundsException on the caller's thread.
            for (int i = 0; i < list.length; i += 2) {
                if (list[i + 1] != null) {
                    query.put((String) list[i], list[i + 1]);
                }
            }
        }
        // The property is read on each call, so changing it affects only later requests.
        final StringBuilder url = new StringBuilder(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)).append(path);
        try {
            char separator = '?';
            for (Map.Entry<String, Object> entry : query.entrySet()) {
                // Only values are encoded. For example, with appId "a", mid "m", no version and
                // "hash", "H", the query is ?appid=a&mid=m&hash=H, and the word "lin yue" becomes
                // lin+yue.
                url.append(separator).append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (IOException e) {
            // Every Java platform supports UTF-8, so this branch is not expected; if it runs,
            // onFail is called on the caller's thread, unlike every other outcome.
            resp.onFail(e.toString());
            return;
        }
        // Each request gets its own thread, and both callbacks run on it rather than on the main
        // thread, so UI work in a callback has to be posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    // HttpURLConnection throws on error statuses of 400 and above, so those
                    // replies reach onFail as the exception's text rather than going to the
                    // parser.
                    reply = get(url.toString());
                } catch (IOException e) {
                    resp.onFail(e.toString());
                    return;
                }
                JSONObject result = parser.parse(reply);
                if (result == null) {
                    // The whole reply text goes into the failure message.
                    resp.onFail("unreadable reply: " + reply);
                } else {
                    resp.onSuccess(result);
                }
            }
        }).start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 only at the end of the stream, so the loop gathers the whole body in
            // 8192-byte chunks.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever the response headers say.
            return out.toString("UTF-8");
        } finally {
            // Runs also when reading throws, so the connection is released on every path.
            connection.disconnect();
        }
    }
}
