// Stand-in for the display SDK's missing interface of the layout shown when a video ends (PostVideoLayout implements it).
package postvideo

import android.view.ViewGroup

interface PostVideoLayoutController {
    interface PostVideoListener {
        enum class Action { REPLAY, CALL_TO_ACTION }

        fun onPostVideoAction(type: Action)
    }

    val postVideoLayout: ViewGroup
    var postVideoLayoutControllerListener: PostVideoListener?
    fun showLayout()
    fun hideLayout()
}
