/*
 * Holds the account name, token or permission intent that a token request yields.
 */
package com.htc.lucy.publisher;

import android.content.Intent;

public class AuthResult extends PreprocessResult 
{
  public String accountName = null;
  public String authToken = null;
  public Intent intent = null;
}
