// Stand-in for Google sign-in's client (com.google.android.gms.auth.api.signin.GoogleSignInClient),
// which is not in this build. Silent sign-in fails with SIGN_IN_REQUIRED, there is no sign-in
// screen to start (null intent), and signing out of nothing completes.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
	GoogleSignInClient()
	{
	}

	public Task<GoogleSignInAccount> silentSignIn()
	{
		return GoogleSignIn.notSignedIn();
	}

	public Intent getSignInIntent()
	{
		return null;
	}

	public Task<Void> signOut()
	{
		return Tasks.forResult(null);
	}
}
