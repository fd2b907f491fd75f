/*
 * Public facade: a lazily created singleton whose methods forward requests to the shared
 * KGMusicApiClient and deliver results through IKGMusicHttpResp callbacks. registerWithAppID
 * stores key, id, mid, a user id and version on that client, and later requests read them from it;
 * the quick-login launch, for example, sends the stored app id and key. The two quick-login
 * methods instead create a QuickLoginHelper per call. Methods taking an enum switch to one
 * specific client request, and hot specials requested that way use fixed paging.
 */
package com.zaltatro.kgmusicsdk;

import android.content.Context;

import com.zaltatro.common.KGMusicApiClient;
import com.zaltatro.common.QuickLoginHelper;

public class KGMusicSDK {

    public static KGMusicSDK mInstance;

    /**
     * 获取KGMusicSDK实例
     * @return KGMusicSDK实例
     */
    public static KGMusicSDK sharedInstance(){
        if (mInstance == null){
            synchronized (KGMusicSDK.class){
                // Rechecked under the class lock so that two threads which both saw null outside
                // the lock do not each construct an instance.
                if (mInstance == null){
                    mInstance = new KGMusicSDK();
                }
            }
        }
        return mInstance;
    }

    public static String SDK_VER = "0.3.4";

    /**
     * 获取SDK版本号
     * @return 版本号字符串
     */
    public String version(){
        // Returns the current value of the public static SDK_VER field.
        return SDK_VER;
    }

    /**
     * SDK包需要传入APPID和APPKey等信息
     */
    public void registerWithAppID(String key, String appid, String mid, String appName, String version){
        KGMusicApiClient.getInstance().setAppKey(key);
        KGMusicApiClient.getInstance().setAppId(appid);
        KGMusicApiClient.getInstance().setMid(mid);
        KGMusicApiClient.getInstance().setUserId(appName);
        KGMusicApiClient.getInstance().setVersion(version);
    }

    /**
     * 替换成自己的第三方账号体系登录,已获取token返回
     */
    public void loginWithToken(String userid, String token, IKGMusicHttpResp resp){
        KGMusicApiClient.getInstance().loginWithToken(userid, token, resp);
    }

    /**
     * 复用酷狗登录体系，使用手机登录酷狗的账号,已获取token返回
     */
    public void loginWithMobile(Context context, String mobile, String code, IKGMusicHttpResp resp){
        // The Context is passed through to the client's mobile login together with the
        // verification code previously requested through requestVerifyCode.
        KGMusicApiClient.getInstance().loginWithMobile(context, mobile, code, resp);
    }

    /**
     * 获取会员信息
     */
    public void isVIP(String userid, String token, IKGMusicHttpResp resp){
        KGMusicApiClient.getInstance().requestVipInfo(userid, token, resp);
    }

    /**
     * 发送验证码到手机
     */
    public void requestVerifyCode(String mobile, IKGMusicHttpResp resp){
        KGMusicApiClient.getInstance().requestVerifyCode(mobile, resp);
    }

    /**
     * 根据类型请求推荐
     * @param mediaType 类型枚举KGMusicMediaType
     * @param resp 返回响应
     */
    public void requestMedia(KGMusicMediaType mediaType, IKGMusicHttpResp resp){
        // A null mediaType throws NullPointerException here. Each of the five enum constants has
        // its own case, so none is silently ignored.
        switch (mediaType){
            case KGMusicMediaTypeRecommendFM:
                KGMusicApiClient.getInstance().requestRecommendFM(resp);
                break;
            case KGMusicMediaTypeHotSpecial:
                // Through this route hot specials are fixed at page 1 with 30 items;
                // requestMediaHotSpecial takes both values from the caller.
                KGMusicApiClient.getInstance().requestHotSpecial(1, 30, resp);
                break;
            case KGMusicMediaTypeCloudList:
                KGMusicApiClient.getInstance().requestCloudList(resp);
                break;
            case KGMusicMediaTypeRank:
                KGMusicApiClient.getInstance().requestRank(resp);
                break;
            case KGMusicMediaTypeDailyRecommend:
                KGMusicApiClient.getInstance().requestDailyRecommend(resp);
                break;
        }
    }

    /**
     * 热门歌单,支持分页
     */
    public void requestMediaHotSpecial(int page, int pageSize, IKGMusicHttpResp resp){
        // page and pageSize are passed on without range checks; any limits are left to the client.
        KGMusicApiClient.getInstance().requestHotSpecial(page, pageSize, resp);
    }

    /**
     * 歌单详情分页
     */
    public void requestSpecialDetailWithSpecialID(int sid, int page, int pageSize, IKGMusicHttpResp resp){
        KGMusicApiClient.getInstance().requestSpecialDetail(sid, page, pageSize, resp);
    }

    /**
     * 根据关键词搜索条件类型进行搜索
     */
    public void search(KGMusicSearchType searchType, String word, IKGMusicHttpResp resp){
        // A null searchType throws NullPointerException here. Each of the four search constants
        // maps to its own client search, and word is passed on unchanged.
        switch (searchType){
            case KGMusicSearchTypeAlbum:
                KGMusicApiClient.getInstance().searchAlbum(word, resp);
                break;
            case KGMusicSearchTypeLyrics:
                KGMusicApiClient.getInstance().searchLyrics(word, resp);
                break;
            case KGMusicSearchTypeSingleSong:
                KGMusicApiClient.getInstance().searchSingleSong(word, resp);
                break;
            case KGMusicSearchTypeSpecial:
                KGMusicApiClient.getInstance().searchSpecial(word, resp);
                break;
        }
    }

    /**
     * 激活VIP
     */
    public void activateprivilege(IKGMusicHttpResp resp){
        KGMusicApiClient.getInstance().activatePrivilege(resp);
    }

    /**
     * VIP查询
     */
    public void privilegeQuery(IKGMusicHttpResp resp){
        KGMusicApiClient.getInstance().queryPrivilege(resp);
    }

    /**
     * 云端歌单详情
     */
    public void fetchCloudListDetail(int listid, int listid_uid, int page, int pagesize, IKGMusicHttpResp resp){
        // Both list identifiers and the paging values are passed to the client unchanged.
        KGMusicApiClient.getInstance().fetchCloudListDetail(listid, listid_uid, page, pagesize, resp);
    }

    /**
     * 收藏歌曲
     */
    public void collectSong(String listId, String hash, IKGMusicHttpResp resp){
        KGMusicApiClient.getInstance().collectSong(listId, hash, resp);
    }

    /**
     * 取消收藏指定歌曲
     */
    public void cancelCollectSong(String ids, IKGMusicHttpResp resp){
        KGMusicApiClient.getInstance().cancelCollectSong(ids, resp);
    }

    /**
     * 排行榜详情
     */
    public void requestRankDetailWithRankID(int rankid, int page, int pagesize, int ranktype, IKGMusicHttpResp resp){
        KGMusicApiClient.getInstance().requestRankDetail(rankid, page, pagesize, ranktype, resp);
    }

    /**
     * 启动酷狗APP的快登
     * @param context activity/applicationContext
     * @param uri 对方APP的uri【可选】
     * @param appName 对方APP的名称【可选】
     * @return 0:成功跳转;-1 快登暂未支持;-2 快登未登录
     */
    public int quickLogin(Context context, String uri, String appName){
        // A new helper per call holds only constant fields, so no state carries over between
        // quick-login attempts.
        return new QuickLoginHelper().startQuickLoginApp(context, uri, appName);
    }

    /**
     * 根据酷狗快登token登录获取token
     * @param token quickLoginToken
     */
    public void loginWithQuickLoginToken(String token, final IKGMusicHttpResp resp){
        // The caller's resp receives either the decode or request failure or the final outcome of
        // the token login chained after it.
        new QuickLoginHelper().loginWithQuickLoginToken(token, resp);
    }

    /**
     * 获取歌曲详情数据
     */
    public void fetchSongInfo(String hash, IKGMusicHttpResp resp){
        KGMusicApiClient.getInstance().fetchSongInfo(hash, resp);
    }

    /**
     * 获取专辑详情数据
     */
    public void fetchAlbumInfo(int id, IKGMusicHttpResp resp){
        KGMusicApiClient.getInstance().fetchAlbumInfo(id, resp);
    }

    /**
     * 获取专辑详情的歌曲数据
     */
    public void fetchAlbumDetail(int id, int page, int pagesize, IKGMusicHttpResp resp){
        KGMusicApiClient.getInstance().fetchAlbumDetail(id, page, pagesize, resp);
    }

}
