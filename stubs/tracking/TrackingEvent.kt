// Stand-in for the RTB SDK's timed tracking event (tracking.TrackingEvent), which is not in this build: a VAST tracking
// URL of the video player with its event name and the play time, in ms, after which ProgressEventTask fires it.
package tracking

class TrackingEvent(val name: String?, val url: String?, val offset: Int)
