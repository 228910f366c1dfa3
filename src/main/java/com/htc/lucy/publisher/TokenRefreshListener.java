/*
 * Stores the refreshed token as the publisher's authKey, then passes the result to the prepare
 * listener. A failed request leaves authToken null, and that null then replaces authKey.
 */
package com.htc.lucy.publisher;

import android.util.Log;

class TokenRefreshListener implements ResultCallback
{
  final ItemPublisher owner;
  final PrepareResultListener listener;
  TokenRefreshListener(ItemPublisher publisher, PrepareResultListener listener)
  {
    owner = publisher;
    this.listener = listener;
  }
  @Override
  public void onResult(AuthResult result)
  {
    owner.authKey = result.authToken;
    Log.i(ItemPublisher.logTag, "[ItemPublisher] update token");
    listener.onResult(result);
  }

}
