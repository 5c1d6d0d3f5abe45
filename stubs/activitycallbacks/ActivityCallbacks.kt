// Stand-in for the RTB SDK's mark of an activity that hosts its player (activitycallbacks.ActivityCallbacks), which is
// not in this build.
package activitycallbacks

interface ActivityCallbacks
