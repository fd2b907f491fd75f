/*
 * Keeps one process-wide Context in a static field; the getter returns null until setmContext
 * runs.
 */
package com.zaltatro.common;

import android.content.Context;

public class SDKContext {
    private static Context mContext;

    public static Context getmContext() {
        return mContext;
    }

    public static void setmContext(Context mContext) {
        SDKContext.mContext = mContext;
    }
}
