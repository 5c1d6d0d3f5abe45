// Stand-in for Google Play Games' achievements client (com.google.android.gms.games.AchievementsClient),
// which is not in this build: the player is not signed in, so there is no achievements screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient
{
	AchievementsClient()
	{
	}

	public Task<Intent> getAchievementsIntent()
	{
		return Games.notSignedIn();
	}
}
