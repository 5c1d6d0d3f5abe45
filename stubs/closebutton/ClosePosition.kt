// Stand-in for the RTB SDK's close button types (closebutton) that are not in this build: where the video player's
// close button sits, and who hears it.
package closebutton

import android.view.Gravity

enum class ClosePosition(val gravity: Int) {
    TOP_LEFT(Gravity.TOP or Gravity.START),
    TOP_RIGHT(Gravity.TOP or Gravity.END),
    BOTTOM_LEFT(Gravity.BOTTOM or Gravity.START),
    BOTTOM_RIGHT(Gravity.BOTTOM or Gravity.END),
    RANDOM(Gravity.TOP or Gravity.END),
}

interface CloseListener
