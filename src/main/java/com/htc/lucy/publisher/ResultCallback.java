/*
 * Receives the finished AuthResult of a token request, whether OK, NeedRequestPermission or Fail.
 */
package com.htc.lucy.publisher;

public interface ResultCallback
{
  public void onResult(AuthResult result);
}
