/*
 * Maps a numeric playback status onto the fullscreen controller's visibility flag. Status 0 marks
 * it visible, and any other value marks it hidden. Both branches then walk the status registry's
 * listeners. Any exception raised in this method, including one from a null registry, is caught.
 * It is logged with its stack trace, so nothing propagates to the caller.
 */
package app.vast

import ad.ActivityHolder
import android.util.Log
import ad.PlaybackStateListener
import logging.Log2
import vastlogging.LogHolder

class PlaybackStateHandler(@JvmField val controller: ActivityHolder) : PlaybackStateListener
{
	override fun updatePlaybackStatus(i: Int)
	{
		try
		{
			if (i == 0)
			{
				val fullscreen = controller.fullscreenController
				// Reading the flag before setting it makes only a repeated 0 call onVisibleAgain.
				// For example, with the flag false, a first 0 just sets it and a second 0 triggers
				// the callback.
				if (fullscreen.isVisible) fullscreen.onVisibleAgain()
				fullscreen.isVisible = true
				val iterator = controller.statusRegistry!!.listeners.iterator()
				if (iterator.hasNext())
				{
					// registered entries cannot receive the status
					iterator.next() ?: throw NullPointerException()
					throw ClassCastException()
				}
			}
			else
			{
				// Any nonzero status, e.g. 1 or -1, counts as not visible.
				controller.fullscreenController.isVisible = false
				val iterator = controller.statusRegistry!!.listeners.iterator()
				if (iterator.hasNext())
				{
					// registered entries cannot receive the status
					iterator.next() ?: throw NullPointerException()
					throw ClassCastException()
				}
			}
		}
		catch (e: Exception)
		{
			val logger = LogHolder.logger
			val tag = controller.logTag
			// The message and stack trace string are built only when priority 6 is loggable.
			if (Log2.isLoggable(6))
			{
				Log2.log(6, Log2.format(tag, "ViewControllerVast.createVisibilityListener: Log: " + Log.getStackTraceString(e)))
			}
		}
	}
}
