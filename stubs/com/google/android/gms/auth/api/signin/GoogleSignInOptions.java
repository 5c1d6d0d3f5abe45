// Stand-in for Google sign-in's options (com.google.android.gms.auth.api.signin.GoogleSignInOptions),
// which is not in this build: it holds the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions
{
	/**
	 * Empty here, while Google's default games options already ask for the games-lite scope.
	 */
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new LinkedHashSet<>());

	private final Set<Scope> mScopes;

	private GoogleSignInOptions(Set<Scope> scopes)
	{
		mScopes = scopes;
	}

	public Scope[] getScopeArray()
	{
		return mScopes.toArray(new Scope[0]);
	}

	public static final class Builder
	{
		private final Set<Scope> mScopes;

		public Builder(GoogleSignInOptions options)
		{
			mScopes = new LinkedHashSet<>(options.mScopes);
		}

		public Builder requestScopes(Scope scope, Scope... scopes)
		{
			mScopes.add(scope);
			mScopes.addAll(Arrays.asList(scopes));
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions(new LinkedHashSet<>(mScopes));
		}
	}
}
