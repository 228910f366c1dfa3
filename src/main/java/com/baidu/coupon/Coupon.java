/*
 * Declares two static native registration calls, each taking a Context and returning a String; the
 * coupon library loads when the class first initializes.
 */
package com.baidu.coupon;

import android.content.Context;

public class Coupon {
    
    static {
        System.loadLibrary("coupon");
    }
    
    public static native String registerForToken(Context context, String appId, String signKey);
    public static native String registerForBduss(Context context, String bduss, String pToken, String isOriginalOperator);

}
