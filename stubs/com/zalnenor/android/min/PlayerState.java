// Stand-in for the FeedAd SDK's states of its video player.
package com.zalnenor.android.min;

public enum PlayerState {
    READY,
    PLAYING
}
