/*
 * Negative codes that startQuickLoginApp returns instead of 0 on failure, plus two string keys.
 */
package com.zaltatro.kgmusicsdk;

public class KGQuickLoginParam {

    public static final String QL_QUICK = "quick";
    public static final String QL_PARAMS = "params";

    public static final int NO_SUPPORT = -1;
    public static final int NO_LOGIN = -2;
}
