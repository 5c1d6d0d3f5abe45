// Stand-in for the display SDK's missing video event tracker type: told each event of a video with its position, and
// the ad's impression.
package tracking

import app.VideoEvent

interface VideoEventTracker {
    fun trackVideoEvent(videoEvent: VideoEvent, eventOffset: Long)
    fun trackImpression()
}
