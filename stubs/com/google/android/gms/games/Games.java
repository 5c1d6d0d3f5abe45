// Stand-in for Google Play Games (com.google.android.gms.games.Games), which is not in this build.
// Its clients belong to a player who is not signed in: every request fails with SIGN_IN_REQUIRED.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Games
{
	public static final Scope SCOPE_GAMES = new Scope("games");

	private Games()
	{
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
	{
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
	{
		return new LeaderboardsClient();
	}

	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account)
	{
		return new SnapshotsClient();
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account)
	{
		return new PlayersClient();
	}

	static <T> Task<T> notSignedIn()
	{
		return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Not signed in to Play Games")));
	}
}
