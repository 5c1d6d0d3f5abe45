// Stand-in for the Tappx SDK's public rewarded video callbacks (com.tappx.sdk.android.TappxRewardedVideoListener).
package com.tappx.sdk.android;

public interface TappxRewardedVideoListener {

    void onRewardedVideoLoaded(TappxRewardedVideo rewardedVideo);

    void onRewardedVideoLoadFailed(TappxRewardedVideo rewardedVideo, TappxAdError error);

    void onRewardedVideoStart(TappxRewardedVideo rewardedVideo);

    /**
     * Never called by this stub's TappxRewardedVideo; Tappx calls it when playback fails.
     */
    void onRewardedVideoPlaybackFailed(TappxRewardedVideo rewardedVideo);

    void onRewardedVideoCompleted(TappxRewardedVideo rewardedVideo);

    void onRewardedVideoClosed(TappxRewardedVideo rewardedVideo);

    void onRewardedVideoClicked(TappxRewardedVideo rewardedVideo);
}
