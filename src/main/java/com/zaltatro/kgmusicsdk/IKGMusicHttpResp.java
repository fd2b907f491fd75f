package com.zaltatro.kgmusicsdk;

import org.json.JSONObject;

/**
 * 酷狗音乐HTTP数据回调接口
 */
public interface IKGMusicHttpResp {

    /**
     * 数据请求完毕回调
     */
    void onSuccess(JSONObject response);

    /**
     * 数据请求失败回调
     */
    void onFail(String errMsg);

}
