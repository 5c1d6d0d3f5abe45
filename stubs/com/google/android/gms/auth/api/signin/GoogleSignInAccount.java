// Stand-in for Google sign-in's account (com.google.android.gms.auth.api.signin.GoogleSignInAccount),
// which is not in this build. The stand-in sign-in never signs anyone in, so none is ever made.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount
{
	private final String mId;
	private final String mServerAuthCode;
	private final Set<Scope> mGrantedScopes;

	GoogleSignInAccount(String id, String serverAuthCode, Set<Scope> grantedScopes)
	{
		mId = id;
		mServerAuthCode = serverAuthCode;
		mGrantedScopes = grantedScopes;
	}

	public String getId()
	{
		return mId;
	}

	public String getServerAuthCode()
	{
		return mServerAuthCode;
	}

	public Set<Scope> getGrantedScopes()
	{
		return mGrantedScopes;
	}
}
