// Stand-in for the RTB SDK's VAST player events (ads.bannerview.VastEventListener), which are not in this build: what
// the video player tells its end card listener (app/vast), set by the stand-in player (ad.ActivityHolder).
package ads.bannerview

interface VastEventListener {
    fun onAudioChanged(soundOn: Boolean?)
    fun onEndCardVisibilityChanged(visible: Boolean?)
    fun onReplayRequested(isDefaultVideo: Boolean?)
    fun onAdStateChanged(isEnable: Boolean?)
    fun onPlaybackFinished(endCardHtml: String?, skipped: Boolean?)
    fun onCloseRequested()
}
