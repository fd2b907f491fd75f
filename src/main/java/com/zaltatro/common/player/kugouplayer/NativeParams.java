/*
 * Static entry points that forward each opaque argument to the NativeTokenHelper obtained from the
 * Context held by SDKContext, and return its result unchanged. Every call invokes getInstance
 * again, so callers need no Context of their own, but SDKContext must already hold whatever the
 * helper needs.
 */
package com.zaltatro.common.player.kugouplayer;

import com.zaltatro.common.SDKContext;

public class NativeParams {
    public static int setToken(Object obj) {
        return NativeTokenHelper.getInstance(SDKContext.getmContext()).setToken(obj);
    }

    public static String getToken(Object obj) {
        return NativeTokenHelper.getInstance(SDKContext.getmContext()).getToken(obj);
    }
    public static String getMachineIdCode(Object obj) {
        return NativeTokenHelper.getInstance(SDKContext.getmContext()).getMachineIdCode(obj);
    }
    public static int setRSAKey(Object obj){return NativeTokenHelper.getInstance(SDKContext.getmContext()).setRSAKey(obj);}
    public static String getEncryptText(Object obj){return NativeTokenHelper.getInstance(SDKContext.getmContext()).getEncryptText(obj);}
    public static String getTimeStamp(Object obj) {
        return NativeTokenHelper.getInstance(SDKContext.getmContext()).getTimeStamp(obj);
    }
}
