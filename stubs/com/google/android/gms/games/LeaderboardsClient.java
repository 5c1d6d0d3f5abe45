// Stand-in for Google Play Games' leaderboards client (com.google.android.gms.games.LeaderboardsClient),
// which is not in this build: the player is not signed in, so there is no leaderboard screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient
{
	LeaderboardsClient()
	{
	}

	public Task<Intent> getAllLeaderboardsIntent()
	{
		return Games.notSignedIn();
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId)
	{
		return Games.notSignedIn();
	}
}
