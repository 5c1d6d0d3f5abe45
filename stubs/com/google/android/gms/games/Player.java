// Stand-in for Google Play Games' player (com.google.android.gms.games.Player), which is not in
// this build. Players arrive as parcelables in the player search result.
package com.google.android.gms.games;

import android.net.Uri;
import android.os.Parcelable;

public interface Player extends Parcelable
{
	String getPlayerId();
	Uri getIconImageUri();
}
