/*
 * Relays VAST player events to the holder's fullscreen controller and adjusts its views. Audio,
 * replay and ad-state events pass straight through. End-card visibility hides the skip button and
 * swaps the end-card layout with the companion view. Closing goes through the static
 * ActivityHolder.close.
 */
package app.vast

import ad.ActivityHolder
import android.view.View
import ads.bannerview.VastEventListener

class EndCardListener(@JvmField val controller: ActivityHolder) : VastEventListener
{
	override fun onAudioChanged(soundOn: Boolean?)
	{
		controller.fullscreenController.setSoundOn(soundOn)
	}
	override fun onEndCardVisibilityChanged(visible: Boolean?)
	{
		controller.skipButton?.visibility = View.GONE

		// A null flag throws here, after the skip button is already gone.
		if (visible!!)
		{
			controller.fullscreenController!!.onEndCardShown()
			controller.endCardLayout!!.bringToFront()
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
		// Playback always finishes with null HTML and true, whether skipped or not. A null skipped
		// flag then throws only after finishPlayback has run.
		controller.fullscreenController!!.finishPlayback(null, true)
		if (skipped!!) controller.fullscreenController!!.onSkipped() else controller.fullscreenController!!.onCompleted()
	}
	override fun onCloseRequested()
	{
		ActivityHolder.close(controller)
	}
}
