// Stand-in for Google Play Games' saved games client (com.google.android.gms.games.SnapshotsClient),
// which is not in this build. The game only keeps a reference to it.
package com.google.android.gms.games;

public class SnapshotsClient
{
	SnapshotsClient()
	{
	}
}
