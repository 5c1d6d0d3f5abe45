/*
 * Works like the other end-card relay for audio, replay, ad state, close and visibility. For
 * visibility it raises the end-card view rather than a layout. On playback end it chooses the
 * arguments by whether the ad was skipped. A skipped ad finishes with no HTML and true, then calls
 * onSkipped. A completed ad passes its end-card HTML with false, then calls onCompleted.
 */
package app.vast

import ad.ActivityHolder
import android.view.View
import ads.bannerview.VastEventListener

class SkipEndCardListener(@JvmField val controller: ActivityHolder) : VastEventListener
{
	override fun onAudioChanged(soundOn: Boolean?)
	{
		controller.fullscreenController.setSoundOn(soundOn)
	}
	override fun onEndCardVisibilityChanged(visible: Boolean?)
	{
		controller.skipButton?.visibility = View.GONE

		// A null flag throws after the skip button is hidden.
		if (visible!!)
		{
			controller.fullscreenController!!.onEndCardShown()
			controller.endCardView!!.bringToFront()
			controller.companionView?.visibility = View.INVISIBLE
		}
		else
		{
			controller.fullscreenController!!.onEndCardHidden()
			controller.companionView?.visibility = View.VISIBLE
		}
	}
	override fun onReplayRequested(isDefaultVideo: Boolean?)
	{
		controller.fullscreenController.replay()
	}
	override fun onAdStateChanged(isEnable: Boolean?)
	{
		controller.fullscreenController.setAdEnabled(isEnable)
		controller.fullscreenController!!.applyAdState()
	}
	override fun onPlaybackFinished(endCardHtml: String?, skipped: Boolean?)
	{
		// A null skipped flag throws here, before finishPlayback is reached.
		if (skipped!!)
		{
			controller.fullscreenController!!.finishPlayback(null, true)
			controller.fullscreenController!!.onSkipped()
		}
		else
		{
			controller.fullscreenController!!.finishPlayback(endCardHtml, false)
			controller.fullscreenController!!.onCompleted()
		}
	}
	override fun onCloseRequested()
	{
		// Closing goes through the static ActivityHolder.close with this listener's controller.
		ActivityHolder.close(controller)
	}
}
