// Stand-in for the RTB SDK's activity links (bridge.ActivityBridge, also named activitybridge.ActivityBridge;
// activitycallbacks; activitytracker), which are not in this build: the close button's listener that knows its
// rewarded activity, the callbacks mark of that activity, and the record of the rewarded activity on screen.
package bridge

import closebutton.CloseListener
import com.melnoto.sdk.rewarded.RewardedActivityBase

class ActivityBridge(val activity: RewardedActivityBase) : CloseListener
