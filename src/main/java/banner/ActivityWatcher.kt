/*
 * On an activity resume it tries to unregister itself through the application context. It then
 * posts a call to the banner's main-thread handler that tells the banner delegate it resumed after
 * an ad, passing the SDK name. All other lifecycle events do nothing.
 */
package banner

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

class ActivityWatcher(
    val context: Context,
    val bannerView: RtbBannerView,
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        (context.applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(this)
        bannerView.handler.post {
            bannerView.delegate.abstractBannerDidResumeAfterAd(bannerView.sdkName)
        }
    }

    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
