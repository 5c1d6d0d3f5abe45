// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn), which is not
// in this build. No Google account is signed in on this device: there is no last account, and
// every sign-in fails with SIGN_IN_REQUIRED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

public final class GoogleSignIn
{
	private GoogleSignIn()
	{
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context)
	{
		return null;
	}

	public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes)
	{
		return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient();
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		return notSignedIn();
	}

	static <T> Task<T> notSignedIn()
	{
		return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Not signed in")));
	}
}
