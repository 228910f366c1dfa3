/*
 * Account authenticator whose one active operation is adding an account. addAccount returns, under
 * KEY_INTENT, an intent for the NotesLoginWindow activity that carries the authenticator response,
 * so that screen can report back to the AccountManager. Each other callback logs its name and
 * returns null.
 */
package com.htc.lucy.util;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.lucy.account.NotesLoginWindow;

class NotesAccountAuthenticator extends AbstractAccountAuthenticator {

	private Context context;

	public NotesAccountAuthenticator(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
			String authTokenType, String[] requiredFeatures, Bundle options) {
		
		// Returning an intent rather than an account result makes the AccountManager launch the
		// login screen instead of finishing the request here.
		Bundle result = new Bundle();
		final Intent _intent = new Intent(context, NotesLoginWindow.class );
		_intent.setAction("com.htc.lucy.LOGIN_FROM_SETTING");
		// The login screen starts in its own task and is kept out of the recents list.
		_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// Passing the response lets the login screen complete the request through the
		// AccountManager.
		_intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response );
		result.putParcelable( AccountManager.KEY_INTENT, _intent );					
		return result;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) {
		Log.i("AccountAuthenticatorService", "confirmCredentials");
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
		Log.i("AccountAuthenticatorService", "editProperties");
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {
		Log.i("AccountAuthenticatorService", "getAuthToken");
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		Log.i("AccountAuthenticatorService", "getAuthTokenLabel");
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) {
		Log.i("AccountAuthenticatorService", "hasFeatures: " +  features);
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {
		Log.i("AccountAuthenticatorService", "updateCredentials");
		return null;
	}

}
