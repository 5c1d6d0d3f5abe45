// Stand-in for Google Play Games' players client (com.google.android.gms.games.PlayersClient),
// which is not in this build: the player is not signed in, so there is no current player and no
// player search.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class PlayersClient
{
	PlayersClient()
	{
	}

	public Task<Player> getCurrentPlayer()
	{
		return Games.notSignedIn();
	}

	public Task<Intent> getPlayerSearchIntent()
	{
		return Games.notSignedIn();
	}
}
