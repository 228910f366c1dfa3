/*
 * Turns the account manager's asynchronous token answer into an AuthResult and hands it to a
 * ResultCallback. ItemPublisher uses it when a token is requested with an Activity.
 */
package com.htc.lucy.publisher;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.Bundle;

final class ActivityTokenCallback implements AccountManagerCallback<Bundle>
{
  final AuthResult result;
  final ResultCallback callback;
  ActivityTokenCallback(AuthResult result, ResultCallback callback)
  {
    this.result = result;
    this.callback = callback;
  }
  @Override
  public void run(AccountManagerFuture<Bundle> future)
  {
    try
    {
      Bundle bundle = future.getResult();
      // A non-null intent means the caller gets NeedRequestPermission and no token is read. A null
      // intent means the token string is taken and the status is OK.
      result.intent = (Intent)bundle.get(AccountManager.KEY_INTENT);
      if (result.intent == null)
      {
        result.authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
        result.status = PreprocessStatus.OK;
      }
      else
      {
        result.status = PreprocessStatus.NeedRequestPermission;
      }
      callback.onResult(result);
    }
    catch (OperationCanceledException ex)
    {
      ex.printStackTrace();
      result.status = PreprocessStatus.Fail;
      result.error = ex;
      callback.onResult(result);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      result.status = PreprocessStatus.Fail;
      result.error = ex;
      callback.onResult(result);
    }
  }

}
