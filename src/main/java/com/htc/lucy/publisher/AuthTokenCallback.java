/*
 * Turns the account manager's asynchronous token answer into an AuthResult for a ResultCallback.
 * ItemPublisher uses it when a token is requested from a plain Context.
 */
package com.htc.lucy.publisher;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.Bundle;

final class AuthTokenCallback implements AccountManagerCallback<Bundle>
{
  final AuthResult result;
  final ResultCallback callback;
  AuthTokenCallback(AuthResult result, ResultCallback callback)
  {
    this.result = result;
    this.callback = callback;
  }

  @Override
  public void run(AccountManagerFuture<Bundle> result)
  {
    try
    {
      // The parameter named result is the future and shadows the field, so every field access must
      // go through this.
      Bundle bundle = result.getResult();
      this.result.intent = (Intent)bundle.get(AccountManager.KEY_INTENT);
      // An intent in the bundle means user approval is still needed, so the caller gets
      // NeedRequestPermission instead of a token.
      if (this.result.intent == null)
      {
        this.result.authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
        this.result.status = PreprocessStatus.OK;
      }
      else
      {
        this.result.status = PreprocessStatus.NeedRequestPermission;
      }
      callback.onResult(this.result);
    }
    catch (OperationCanceledException ex)
    {
      ex.printStackTrace();
      this.result.status = PreprocessStatus.Fail;
      this.result.error = ex;
      callback.onResult(this.result);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      this.result.status = PreprocessStatus.Fail;
      this.result.error = ex;
      callback.onResult(this.result);
    }
  }

}
