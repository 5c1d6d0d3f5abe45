// Stand-in for the RTB SDK's video event callback (video.VideoEventListener), which is not in this build: what the
// rewarded presenter chain hands on from the player's broadcasts.
package video

interface VideoEventListener {
    fun onVideoStarted()
    fun onVideoSkipped()
    fun onVideoFinished()
    fun onVideoDismissed(reason: Int)
}
