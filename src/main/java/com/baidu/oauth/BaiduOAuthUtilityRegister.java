/*
 * Package-private subclass of BaiduOAuthUtility whose constructors and register override only pass
 * through to the superclass, adding no behavior of their own.
 */
package com.baidu.oauth;

import android.content.Context;

class BaiduOAuthUtilityRegister extends BaiduOAuthUtility {
    public BaiduOAuthUtilityRegister(){
        super();
    }
    
    public BaiduOAuthUtilityRegister(String host){
        super(host);
    }
    
    @Override
    public void register(final Context context, final String appKey, final String secretKey) {
        super.register(context, appKey, secretKey);
    }
    
}
