/*
 * Gives an ad creative running in a WebView a set of MRAID-style calls through methods marked
 * @JavascriptInterface. Each call checks the one-way isAlive switch and, usually, some controller
 * fields, then hands the work to VisxAdController or a handler object. Some state is kept here and
 * read by later calls: resizeHandler (set by setResizeProperties, used by resize, close and
 * expand), placementWidth/placementHeight (set by getMaxSize, checked by
 * visxSetPlacementDimension), exitAlertData (decides whether openInBrowser shows a dialog) and
 * customCloseEnabled (hides the close button). The WebView runs these methods off the main thread,
 * so view changes are posted with runOnUiThread.
 */
package app.quanorel.bridge

import app.mirevel.AdCloser
import app.mirevel.ClickHandler
import app.mirevel.ExpandHandler
import app.mirevel.PlayVideoHandler
import app.mirevel.ResizeHandler
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.util.Log
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import app.calendar.CalendarEventCreator
import app.closebutton.CloseHandler
import com.safedk.android.utils.Logger
import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal
import ui.dialog.AdState
import ui.dialog.AlertDialogConfig
import ui.dialog.CustomCloseLayout
import ui.dialog.ExpandProperties
import app.layout.LayoutParamsHelper
import app.layout.LayoutUtils
import app.layout.RefreshHelper
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import app.ad.manager.VisxAdController
import media.VolumeHelperUtils
import app.orientation.OrientationHelper
import app.picture.StorePictureHandler
import app.scroll.CompanionHandler
import app.scroll.ReactiveScrollHelper
import app.scroll.StickyHandler
import features.FeatureSettings
import util.EnvironmentInfo
import util.LocationData
import util.NumberParser
import util.SizeMode

/**
 * Wraps one ad controller; nearly all ad state is read from and written to that controller. The
 * fields below are the few values this bridge keeps between calls.
 */
class JavaScriptBridge(private val visxAdManager: VisxAdController) : RewardedAction {
  /**
   * Stays null until setResizeProperties first gets four valid numbers. resize() refuses to run
   * while it is null, and later valid calls only replace its properties.
   */
  private var resizeHandler: ResizeHandler? = null
  /**
   * Written only by setExpandProperties. updateCloseButtonPosition hides the close button while
   * this is true.
   */
  private var customCloseEnabled = false

  /**
   * Dip values written only by getMaxSize. They are 0 before that call, so
   * visxSetPlacementDimension then reports any positive size as too large.
   */
  var placementWidth: Int = 0
    private set
  var placementHeight: Int = 0
    private set

  /**
   * When non-null, openInBrowser shows a confirmation dialog built from this instead of opening
   * the link at once.
   */
  private var exitAlertData: AlertDialogConfig? = null
  /**
   * Filled by setLandingPageURLs; an ignored call leaves the previous list in place.
   */
  var landingPageUrls: List<String>? = null
    private set
  /**
   * Created on the first accepted visxShowBrandedTakeoverSticky call and then reused by the later
   * show, hide and refresh calls.
   */
  internal var brandedTakeoverSticky: CompanionHandler? = null

  /**
   * Keeps the last reported viewport size, which visxSetPlacementDimension uses to spot real size
   * changes.
   */
  val placementEffectHandler = PlacementEffectHandler()

  /**
   * True from construction until deactivate(). Nothing shown sets it back, so a deactivated bridge
   * turns most calls into logged no-ops.
   */
  var isAlive = true
    private set

  /**
   * After this, openInBrowser opens links directly until setExitApplicationAlertData enables a
   * dialog again.
   */
  fun clearExitAlertData() { exitAlertData = null }

  fun deactivate() { isAlive = false }

  /**
   * Needs both webView and mraidContainer. A HIDDEN ad only gets a warning event. Otherwise
   * interstitials report their closing first, and then the current state picks the close path. The
   * timer is cancelled at the end in every case that passes the first guard, including the HIDDEN
   * case.
   */
  @JavascriptInterface
  override fun close() {

    if (!isAlive || visxAdManager.webView == null || visxAdManager.mraidContainer == null) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.close() are not valid")
      return
    }

    // Local copy so the null check below smart-casts; the property itself is mutable.
    val resizeHandler = resizeHandler

    if (visxAdManager.adState == AdState.HIDDEN) {
      visxAdManager.webView?.fireWarningEvent("Ad already closed", "mraid.close()")
    } else {
      if (visxAdManager.isInterstitial) {
        visxAdManager.actionTracker.onInterstitialWillBeClosed()
        visxAdManager.internalTracker.onInterstitialWillBeClosed()
        visxAdManager.internalTracker.onAdClosed()
      }

      // Only EXPANDED, RESIZED and DEFAULT do any layout work. Any other state just falls through
      // to cancelTimer.
      when (visxAdManager.adState) {
        AdState.EXPANDED -> {
          with(ExpandHandler) { visxAdManager.expandAd() }
        }
        // A RESIZED ad with no handler cannot be restored here. It only logs, and the state is
        // left as it is.
        AdState.RESIZED -> if (resizeHandler != null) {
          resizeHandler.closeResize()
        } else {
          Log.w("VISX_SDK --->", "ResizeHandler is null")
        }
        AdState.DEFAULT -> {
          // For the default state, hiding is scheduled before handleClose runs.
          CloseHandler.scheduleHide(visxAdManager)
          CloseHandler.handleClose(visxAdManager)
        }
        else -> Unit
      }
    }
    visxAdManager.cancelTimer()
  }

  @JavascriptInterface
  override fun createCalendarEvent(
    eventJSON: String?, description: String?, location: String?, status: String?,
    summary: String?, startDate: String?, endDate: String?,
    recurrence: String?, transparency: String?, reminder: String?
  ) {
    // The creator object is built only for its side effects and is not kept. Every null argument
    // becomes an empty string, and eventJSON is passed as eventID.
    if (isAlive && visxAdManager.webView != null) {
      CalendarEventCreator(visxAdManager,
        eventID = eventJSON ?: "", description = description ?: "", location = location ?: "", status = status ?: "",
        summary = summary ?: "", start = startDate ?: "",
        end = endDate ?: "", recurrence = recurrence ?: "", transparency = transparency ?: "",
        reminder = reminder ?: ""
      )
    } else {
      Logger2.logEntry(LogTarget.REMOTE_LOGGING, "JavaScriptBridge", "MraidCreateCalenderFailed : JavaScriptBridge is not active OR some or all properties for mraid.createCalendarEvent() are not valid", LogLevel.INFO, "createCalendarEvent", visxAdManager)
    }
  }

  @JavascriptInterface
  override fun expand() {
    if (!isAlive) {
      Logger2.logEntry(LogTarget.REMOTE_LOGGING, "JavaScriptBridge", "MraidExpandFailed Error: JavaScriptBridge is not active", LogLevel.NOTICE, "expand", visxAdManager)
      return
    }
    val webView = visxAdManager.webView
    val resizeHandler = resizeHandler

    // Only inline ads (not interstitial, universal or sticky) that are neither EXPANDED nor HIDDEN
    // expand. They can be in DEFAULT or RESIZED state. The current resizeHandler is passed along
    // and may be null.
    if (!visxAdManager.isInterstitial && !visxAdManager.isUniversalAd() && !visxAdManager.isStickyMode) {
      if (visxAdManager.adState != AdState.EXPANDED && visxAdManager.adState != AdState.HIDDEN) {
        visxAdManager.cancelTimer()
        with(ExpandHandler) { visxAdManager.expandAfterResize(webView, resizeHandler) }
        return
      }
    }
    // The rejection reasons are checked in this order, so a universal ad that is also sticky is
    // reported as universal.
    if (visxAdManager.isUniversalAd()) {
      ExpandHandler.logExpandError(visxAdManager, "Cannot expand due to Ad is universal")
      visxAdManager.webView?.fireWarningEvent("Expand is not supported for Universal Creative", "mraid.expand()")
    } else if (visxAdManager.isInterstitial) {
      ExpandHandler.logExpandError(visxAdManager, "Cannot expand due to Ad is interstitial")
      visxAdManager.webView?.fireWarningEvent("Expand is not supported for Interstitial Creative", "mraid.expand()")
    } else if (visxAdManager.isStickyMode) {
      ExpandHandler.logExpandError(visxAdManager, "Cannot expand due to Ad is sticky")
      visxAdManager.webView?.fireWarningEvent("Expand is not supported for Sticky creative", "mraid.expand()")
    } else {
      // Reached only by inline ads that are already EXPANDED or HIDDEN.
      ExpandHandler.logExpandError(visxAdManager, "Cannot expand due to: Ad is already expanded or ad is closed")
    }
  }

  @JavascriptInterface
  override fun getAbsoluteScreenSize(args: String?): String? {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.getAbsoluteScreenSize() are not valid")
      return ""
    }
    // Returns the argument unchanged. An inactive bridge returns an empty string.
    return args
  }

  @JavascriptInterface
  fun getCurrentAppOrientation(): String {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.getCurrentAppOrientation() is null")
      return ""
    }
    val orientation = OrientationHelper.getOrientationName(visxAdManager.context)
    // The locked flag is always reported as false. Example output: {"orientation":"portrait",
    // "locked": false} when the helper returns portrait.
    return "{\"orientation\":\"$orientation\", \"locked\": false}"
  }

  @JavascriptInterface
  override fun getCurrentPosition(): String {
    if (!isAlive || visxAdManager.webView == null || visxAdManager.adContainer == null) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.getCurrentPosition() are not valid")
      return ""
    }

    // getViewOffset and getViewSize are each called twice, once per coordinate. For example, an
    // offset of (10,20) and a size of 320x50 give { "x" : 10 , "y" : 20 , "width" : 320 , "height"
    // : 50 }.
    return "{ \"x\" : ${LayoutUtils.getViewOffset(visxAdManager).x} , " +
      "\"y\" : ${LayoutUtils.getViewOffset(visxAdManager).y} , " +
      "\"width\" : ${LayoutUtils.getViewSize(visxAdManager).width} , " +
      "\"height\" : ${LayoutUtils.getViewSize(visxAdManager).height} }"
  }

  @JavascriptInterface
  fun getLocation(): String {
    // There are three possible replies: an empty string when inactive, "-1" when no usable fix
    // exists, and otherwise a JSON object.
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active for mraid.getLocation()")
      return ""
    }
    // -999.9 marks an unknown coordinate
    if (!LocationData.available || LocationData.latitude == -999.9 || LocationData.longitude == -999.9) {
      return "-1"
    }
    // Values are joined in as they are, with no quoting except for type. ipservice is always -1.
    return "{" +
      "\"lat\":" + LocationData.latitude + ", " +
      "\"lon\": " + LocationData.longitude + ", " +
      "\"type\": \"" + LocationData.type + "\", " +
      "\"accuracy\": " + LocationData.accuracy + ", " +
      "\"lastfix\": " + LocationData.lastFix + ", " +
      "\"ipservice\": -1" + "}"
  }

  @JavascriptInterface
  override fun getMaxSize(): String {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.getMaxSize() are not valid")
      return ""
    }

    // A loaded ad reports its ratio size. The ratios are first copied into widthPx/heightPx and
    // applied to the layout, then converted to dips. The raw-API size modifier is recorded in the
    // placement data.
    if (visxAdManager.isLoadedFlag) {
      visxAdManager.widthPx = visxAdManager.widthRatio
      visxAdManager.heightPx = visxAdManager.heightRatio
      LayoutParamsHelper.updateLayoutSize(visxAdManager)
      placementWidth = LayoutUtils.pixelsToDips(visxAdManager.widthRatio, visxAdManager.context)
      placementHeight = LayoutUtils.pixelsToDips(visxAdManager.heightRatio, visxAdManager.context)
      visxAdManager.dataStore.put2(EnvironmentInfo.Category.PLACEMENT, "actualSizeModifier", SizeMode.API_RAW.name)
    } else {
      // Before loading, the width comes from the ad size helper, converted to dips.
      val maxSize = LayoutUtils.getAdSize(visxAdManager)
      placementWidth = LayoutUtils.pixelsToDips(maxSize.width, visxAdManager.context)
      // -1 means no fixed height was given
      val preliminaryPlacementHeight = if (visxAdManager.positionIndex == -1) {
        LayoutUtils.pixelsToDips(maxSize.height, visxAdManager.context)
      } else {
        // A positionIndex other than -1 is used directly as the height, with no pixel-to-dip
        // conversion. For example, positionIndex 250 reports a height of 250 whatever the screen
        // density.
        visxAdManager.positionIndex
      }

      placementHeight = preliminaryPlacementHeight
    }
    // The same values stay in placementWidth/placementHeight for the later size check, for example
    // {"width":320, "height": 50}.
    return "{\"width\":$placementWidth, \"height\": $placementHeight}"
  }

  @JavascriptInterface
  @SuppressLint("NewApi")
  override fun getScreenSize(): String {
    // Needs an Activity, because the display is looked up from it.
    if (!isAlive || visxAdManager.activity == null) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR Provided Activity via Context is null")
      return ""
    }
    val display = LayoutUtils.getDisplay(visxAdManager.activity!!)
    // A new Point starts at (0,0). If no display is found, the reply is therefore {"width":0,
    // "height": 0}.
    val screenSize = Point()
    display?.getRealSize(screenSize)
    screenSize.x = LayoutUtils.pixelsToDips(screenSize.x, visxAdManager.context)
    screenSize.y = LayoutUtils.pixelsToDips(screenSize.y, visxAdManager.context)
    return "{\"width\":${screenSize.x}, \"height\": ${screenSize.y}}"
  }

  @JavascriptInterface
  fun initAudioVolumeChange() {
    val webView = visxAdManager.webView
    if (!isAlive || webView == null) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active for mraid.initAudioVolumeChangeEvent()")
      return
    }
    // Calls back into the page. The volume description is inserted as it is as the JavaScript
    // argument, so it must already be a valid JS expression.
    webView.runJs(
      "mraid.audioVolumeChange(" +
        "${VolumeHelperUtils.describeVolume(webView.context, visxAdManager)});")
  }

  @JavascriptInterface
  fun logMessage(message: String?) {
    if (!isAlive) {
      Log.v("JavaScriptBridge", "JavaScriptBridge is not active for mraid.logMessage()")
      return
    }
    // Creative messages go only to the local verbose log.
    Log.v("JavaScriptBridge", "HAGANQ = $message")
  }

  @JavascriptInterface
  fun open(url: String?) {
    if (!isAlive) {
      Logger2.logEntry(LogTarget.CONSOLE_REMOTE_LOGGING, "JavaScriptBridge", "MraidOpenFailed  Additional info:  JavaScriptBridge is not active", LogLevel.DEBUG, "open()", visxAdManager)
      return
    }
    // openInBrowser checks isAlive and the URL again itself.
    openInBrowser(url)
  }

  @JavascriptInterface
  override fun openInAppView(url: String?) {
    // A null url becomes an empty string, so both null and empty are rejected by the guard below.
    val urlToOpen = url ?: ""

    if (!isAlive || urlToOpen.isEmpty()) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.openInAppView() are not valid")
      return
    }

    visxAdManager.actionTracker.onAdClicked()
    visxAdManager.internalTracker.onAdClicked()

    if (visxAdManager.isInterstitial) {
      visxAdManager.actionTracker.onInterstitialWillBeClosed()
      visxAdManager.internalTracker.onInterstitialWillBeClosed()
      closePlacementIfNeeded(visxAdManager)
    }

    if (urlToOpen.startsWith("https://") || urlToOpen.startsWith("//")) {
      // Protocol-relative links are opened over https
      val formattedUrl = if (urlToOpen.startsWith("//")) "https:$urlToOpen" else urlToOpen

      val ctx = visxAdManager.context
      try {
        val visxIntent = Intent(ctx, VisxLandingPageModal::class.java)
        visxIntent.putExtra("url_key", formattedUrl)
        // NEW_TASK lets the landing page start from a context that is not an Activity.
        visxIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Goes through the companion wrapper, which returns without doing anything if the intent
        // is null.
        startActivity(ctx, visxIntent)

      } catch (exception: Exception) {
        Log.d("VISX_SDK --->", "VisxLandingPageModal start failed. ", exception)
      }

      visxAdManager.actionTracker.onLandingPageOpened(false)
      visxAdManager.internalTracker.onLandingPageOpened(false)
      // Collapses the MRAID container to 0x0 on the main thread. This is skipped when the
      // controller has no activity.
      visxAdManager.activity?.runOnUiThread { resetLayoutAfterOpen(this) }
    } else {
      Logger2.warn("Provided url does not start with https:// or // -> $urlToOpen")
    }
  }

  @JavascriptInterface
  override fun openInBrowser(url: String?) {
    if (!isAlive || url.isNullOrEmpty()) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.openInBrowser() are not valid")
      return
    }

    // Counts a click and also reports the ad as closed to the internal tracker before the link is
    // handled.
    visxAdManager.actionTracker.onAdClicked()
    visxAdManager.internalTracker.onAdClicked()
    visxAdManager.internalTracker.onAdClosed()

    // The early return means the direct open below runs only when no alert data is set. Both paths
    // pass true as the last argument.
    exitAlertData?.let { data ->
      with(ClickHandler) { visxAdManager.showLinkDialog(data, url, true) }
      return
    }
    // Open action immediately, without any Alert Dialog
    with(ClickHandler) { visxAdManager.openLink(url, true) }
  }

  @JavascriptInterface
  override fun playVideo(url: String?) {
    if (!isAlive) {
      Logger2.logEntry(LogTarget.REMOTE_LOGGING, "JavaScriptBridge", "MraidPlayVideoFailed : JavaScriptBridge is not active OR visxAdManager for mraid.playVideo() is null", LogLevel.INFO, "createCalendarEvent", visxAdManager)
      return
    }
    // The url is passed on as it is, even when null.
    with(PlayVideoHandler) { visxAdManager.playVideo(url) }
  }

  @JavascriptInterface
  override fun resize() {
    // Interstitial, universal and sticky ads can never resize; this is reported both to remote
    // logging and to the creative.
    if (!isAlive || visxAdManager.isInterstitial || visxAdManager.isUniversalAd() || visxAdManager.isStickyMode) {
      Logger2.logEntry(LogTarget.REMOTE_LOGGING, "JavaScriptBridge", "MraidResizeFailed Error: Resize is not possible, Ad is Interstitial, Universal or Sticky", LogLevel.NOTICE, "resize", visxAdManager)
      visxAdManager.webView?.fireWarningEvent("Resize is not possible, Ad is Interstitial, Universal or Sticky", "mraid.resize()")
      return
    }
    // The creative must call setResizeProperties with valid numbers first; until then this only
    // logs.
    if (resizeHandler == null) {
      Logger2.logEntry(LogTarget.REMOTE_LOGGING, "JavaScriptBridge", "{VisxLogEvent.MRAID_RESIZE_FAILED.message} Error: ResizeHandler not initialized. First use mraid.setResizeProperties, then call mraid.resize()", LogLevel.NOTICE, "resize", visxAdManager)
      return
    }
    // Safe call because the field is mutable and could have changed since the check above.
    resizeHandler?.resize()
  }

  @JavascriptInterface
  override fun setCloseButtonPosition(position: String?) {
    // The position argument is not read. The button is anchored to the web view id and scaled by
    // density in updateCloseButtonPosition.
    if (!isAlive || visxAdManager.activity == null) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.setCloseButtonPosition() are not valid")
      return
    }
    visxAdManager.activity?.runOnUiThread { updateCloseButtonPosition(this) }
  }

  @JavascriptInterface
  override fun setExitApplicationAlertData(alertActive: String?, alertTitle: String?, alertMessage: String?, cancellabel: String?, closeLabel: String?) {
    if (!isAlive ) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.setExitApplicationAlertData() is not valid")
      return
    }
    // Only "true" or "1" enable the dialog. Any other value, including null, clears the stored
    // data. Labels are passed as title, message, closeLabel and then cancelLabel, which is a
    // different order from the parameters.
    exitAlertData = if (alertActive != null && (alertActive == "true" || alertActive == "1")) {
      AlertDialogConfig(alertTitle ?: "", alertMessage ?: "", closeLabel ?: "", cancellabel ?: "")
    } else null
  }

  @JavascriptInterface
  override fun setExpandProperties(width: String?, height: String?, useCustomClose: String?) {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.setExpandProperties() are not valid")
      return
    }
    // The whole properties object is replaced on each call. Custom close is on only for "true" or
    // "1".
    visxAdManager.expandProperties = ExpandProperties(NumberParser.parseNumber(width), NumberParser.parseNumber(height),
      useCustomClose != null && (useCustomClose == "true" || useCustomClose == "1"))
    // Copied into the bridge field because updateCloseButtonPosition reads it from here.
    customCloseEnabled = visxAdManager.expandProperties?.useCustomClose ?: false
    // A missing or empty flag is still accepted as false; it is only logged remotely.
    if (useCustomClose == null || useCustomClose.isEmpty()) {
      Logger2.logEntry(LogTarget.REMOTE_LOGGING, "JavaScriptBridge", "MraidCustomCloseFailed", LogLevel.DEBUG, "setExpandProperties", visxAdManager)
    }
  }

  @JavascriptInterface
  fun setLandingPageURLs(urls: String?) {
    if (!isAlive || urls.isNullOrEmpty()) {
      return
    }
    // Splits on a literal pipe: "a|b" becomes [a, b] and "a||b" becomes [a, "", b].
    landingPageUrls = urls.split("\\|".toRegex())
  }

  @JavascriptInterface
  override fun setOrientationProperties(allowOrientationChange: String?, forcedOrientation: String?) {
    if (!isAlive || visxAdManager.viewabilityMonitor == null) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.setOrientationProperties() are not valid")
      return
    }

    // The flag is true only for "true" or "1" and is stored as the monitor's forced value. A null
    // forcedOrientation is stored as null.
    val correctForm = allowOrientationChange != null && (allowOrientationChange == "true" || allowOrientationChange == "1")

    visxAdManager.viewabilityMonitor?.let {
      it.forced = correctForm
      it.orientation = forcedOrientation
      // The new orientation is applied at once only when the monitor is already handled. Otherwise
      // only the values are stored.
      if (it.handled) it.applyOrientation()
    }
  }

  @JavascriptInterface
  override fun setResizeProperties(width: String?, height: String?, customClosePosition: String?, offsetX: String?, offsetY: String?, allowOffScreen: String?) {
    // Missing numbers default to "0", so a call with every argument null sets a 0x0 size at offset
    // 0,0.
    val widthOne = width ?: "0"
    val heightOne = height ?: "0"
    val offsetXOne = offsetX ?: "0"
    val offsetYOne = offsetY ?: "0"
    val customCloseArg = allowOffScreen ?: ""

    // Each value must be an optional minus sign followed by digits. "12" and "-5" pass, while
    // "1.5", "12px" or "" reject the whole call and keep the previous properties.
    if (!isAlive ||
        widthOne.isEmpty() || !Regex("-?[0-9]\\d*|0").matches(widthOne) ||
        heightOne.isEmpty() || !Regex("-?[0-9]\\d*|0").matches(heightOne) ||
        offsetXOne.isEmpty() || !Regex("-?[0-9]\\d*|0").matches(offsetXOne) ||
        offsetYOne.isEmpty() || !Regex("-?[0-9]\\d*|0").matches(offsetYOne)) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.setResizeProperties() are not valid")
      return
    }
    val widthNumber = NumberParser.parseNumber(widthOne)
    val heightNumber = NumberParser.parseNumber(heightOne)
    val offsetXNumber = NumberParser.parseNumber(offsetXOne)
    val offsetYNumber = NumberParser.parseNumber(offsetYOne)
    val useCustomClose = customCloseArg == "true" || customCloseArg == "1"

    val resizeProperties = CustomCloseLayout(widthNumber, heightNumber, offsetXNumber, offsetYNumber)

    // The first valid call creates the handler. Later calls only swap the properties on the
    // existing handler, so it stays the same object across calls.
    val currentHandler = resizeHandler
    if (currentHandler == null) {
      resizeHandler = ResizeHandler(visxAdManager, resizeProperties)
      return
    }
    currentHandler.resizeProperties = resizeProperties
  }

  @JavascriptInterface
  override fun storePicture(url: String?) {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active for mraid.storePicture()")
      return
    }
    // The one-argument form forwards with null labels, and the full overload checks isAlive again.
    storePicture(url, null, null, null)
  }

  @JavascriptInterface
  override fun storePicture(url: String?, successLabel: String?, errorLabel: String?, cancelLabel: String?) {
    if (!isAlive || visxAdManager.webView == null) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.storePicture() are not valid")
      return
    }
    // Supported device features are read on each call and handed to the picture handler.
    val supportedFeatures = FeatureSettings.getSupportedFeatures(visxAdManager.context)

    // The handler does its work when it is constructed; the instance is not kept.
    StorePictureHandler(visxAdManager, url, successLabel, errorLabel, cancelLabel, supportedFeatures)
  }

  @JavascriptInterface
  fun unload() {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.unload() is null")
      return
    }
    // Tears the ad down through the AdCloser extension on the controller.
    with(AdCloser) { visxAdManager.closeAd() }
  }

  @JavascriptInterface
  override fun useCustomClose() {
    if (!isAlive) return

    // Changes nothing and only sends an error event to the creative.
    visxAdManager.webView?.fireErrorEvent("useCustomClose() is not supported by VIS.X SDK", "useCustomClose")
  }

  // Deprecated, forwards to unload()
  @JavascriptInterface
  fun visxClearPlacement() {
    // The deprecation warning is sent before the isAlive check, so an inactive bridge still emits
    // it. unload() checks isAlive again.
    visxAdManager.webView?.fireWarningEvent("visxClearPlacement is deprecated use mraid.unload()", "mraid.visxClearPlacement()")

    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxClearPlacement() is null")
      return
    }
    unload()
  }

  // Deprecated, forwards to close()
  @JavascriptInterface
  fun visxClosePlacement() {
    // As with visxClearPlacement, the warning comes first and close() repeats the isAlive check.
    visxAdManager.webView?.fireWarningEvent("visxClosePlacement is deprecated use mraid.close()", "mraid.visxClosePlacement()")

    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxClosePlacement() is null")
      return
    }
    close()
  }

  @JavascriptInterface
  fun visxCloseSticky() {
    // Does not check isAlive, and does nothing when no sticky handler exists.
    visxAdManager.stickyHandler?.clearStickyEffect()
  }

  @JavascriptInterface
  fun visxEnableOnScrollEvent() {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxEnableOnScrollEvent() are not valid")
      return
    }
      // Sets up scroll events on every call; repeated calls are not filtered here.
      ReactiveScrollHelper.init(visxAdManager)
  }

  @JavascriptInterface
  fun visxHideBrandedTakeoverSticky(effect: String?, orientation: String?) {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active for mraid.visxHideBrandedTakeoverSticky()")
      return
    }

    // Only inline ads outside the RESIZED, EXPANDED and HIDDEN states can hide the companion. The
    // effect argument is not read, and a null orientation becomes "".
    if (visxAdManager.adState != AdState.RESIZED && visxAdManager.adState != AdState.EXPANDED &&
        visxAdManager.adState != AdState.HIDDEN && !visxAdManager.isInterstitial && !visxAdManager.isStickyMode) {

      if (brandedTakeoverSticky?.stickyActive == true) {
        brandedTakeoverSticky?.animateSlide(orientation ?: "")
      }
    }
  }

  @JavascriptInterface
  fun visxOnAdViewable() {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active for mraid.visxOnAdViewable()")
      return
    }
    // Only the action tracker hears about viewability; the internal tracker is not told.
    visxAdManager.actionTracker.onAdViewable()
  }

  @JavascriptInterface
  fun visxRefreshPlacement() {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxRefreshPlacement() is null")
      return
    }
    // Mediation ads are refused before the timer or any size is touched.
    if (visxAdManager.mediationAd) {
      Log.w("VISX_SDK --->", "visxRefreshPlacement not supported in mediation")
      visxAdManager.webView?.fireWarningEvent("visxRefreshPlacement not supported in mediation", "mraid.visxRefreshPlacement()")
      return
    }
    visxAdManager.cancelTimer()
    visxAdManager.stickyHandler?.let {
      // The sticky effect is cleared only when a sticky handler exists and placementEffect is
      // exactly "sticky".
      if (visxAdManager.placementEffect.isEmpty().not()) {
        if (visxAdManager.placementEffect == "sticky") {
          visxAdManager.stickyHandler?.clearStickyEffect()
        }
      }
    }
    // Restores the stored size and reports it as a size change before the effect is reset and a
    // refresh is scheduled.
    visxAdManager.widthPx = visxAdManager.storedWidth
    visxAdManager.heightPx = visxAdManager.storedHeight
    visxAdManager.actionTracker.onAdSizeChanged(visxAdManager.storedWidth,
      visxAdManager.storedHeight)
    visxAdManager.applyEffect("none")
    visxAdManager.scheduleRefresh()
    // Re-arms the companion so that the next show call displays it again. Nothing happens if it
    // was never created.
    brandedTakeoverSticky?.stickyActive = true
  }

  @JavascriptInterface
  fun visxSetPlacementDimension(width: String?, height: String?, visibleLeftMargin: String?, visibleTopMargin: String?) {
    if (!isAlive || visxAdManager.webView == null) {
      Log.v("JavaScriptBridge", "JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementDimension() are not valid")
      return
    }

    val handler = placementEffectHandler
    // Missing values default to "0" and must pass the same integer pattern as setResizeProperties.
    val webViewWidth = width ?: "0"
    val webViewHeight = height ?: "0"
    val viewportWidth = visibleLeftMargin ?: "0"
    val viewportHeight = visibleTopMargin ?: "0"

    if (webViewWidth.isNotEmpty() && Regex("-?[0-9]\\d*|0").matches(webViewWidth) &&
        webViewHeight.isNotEmpty() && Regex("-?[0-9]\\d*|0").matches(webViewHeight) &&
        viewportWidth.isNotEmpty() && Regex("-?[0-9]\\d*|0").matches(viewportWidth) &&
        viewportHeight.isNotEmpty() && Regex("-?[0-9]\\d*|0").matches(viewportHeight)) {
      visxAdManager.widthPx = NumberParser.parseNumber(webViewWidth)
      visxAdManager.heightPx = NumberParser.parseNumber(webViewHeight)
      visxAdManager.heightPx = NumberParser.parseNumber(viewportHeight)
      visxAdManager.widthPx = NumberParser.parseNumber(viewportWidth)

      // Report dimensions that exceed the size given by getMaxSize()
      if ((visxAdManager.heightPx > placementHeight || NumberParser.parseNumber(webViewHeight) > placementHeight) ||
          (visxAdManager.widthPx > placementWidth || NumberParser.parseNumber(webViewWidth) > placementWidth)) {
        Logger2.logEntry(LogTarget.REMOTE_LOGGING, "VisxBridgeHandler", "VisxMaxSizeViolation", LogLevel.NOTICE, "visxSetPlacementDimension", visxAdManager)
      }
      // Position reset, success event and refresh run on every valid call, even when the size is
      // unchanged.
      PlacementEffectHandler.resetAdPosition(visxAdManager, isAlive)
      visxAdManager.webView?.fireEvent("success", hashMapOf("action" to "visxSetPlacementDimension"))
      RefreshHelper.refreshAd(visxAdManager, false, false)

      val newWidth = NumberParser.parseNumber(viewportWidth)
      val newHeight = NumberParser.parseNumber(viewportHeight)
      // Only the viewport pair is compared with the last values. For example, a second call with
      // the same 320x50 viewport skips the trackers and ends with the "same as previous" warning.
      if (newWidth != handler.lastViewportWidth || newHeight != handler.lastViewportHeight) {
        handler.lastViewportWidth = newWidth
        handler.lastViewportHeight = newHeight
        visxAdManager.actionTracker.onAdSizeChanged(NumberParser.parseNumber(viewportWidth), NumberParser.parseNumber(viewportHeight))
        visxAdManager.internalTracker.onAdSizeChanged(NumberParser.parseNumber(viewportWidth), NumberParser.parseNumber(viewportHeight))
        // Returning here keeps the warning below from firing for a real change.
        return
      }
      visxAdManager.webView?.fireWarningEvent("Size values same as previous", "mraid.visxSetPlacementDimension()")
    } else {
      Log.e("VisxBridgeHandler", "visxSetPlacementDimension Some or all of the parameters have null value")
      visxAdManager.webView?.fireErrorEvent("Some parameter data is null", "visxSetPlacementDimension")
    }
  }

  @JavascriptInterface
  fun visxSetPlacementEffect(effect: String?, orientation: String?, time: String?,
                             delay: String?, repeat: String?) {
    if (!isAlive || visxAdManager.webView == null) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementEffect() are not valid")
      return
    }

    // Each missing argument is sent as the string "0" and interpreted by the effect handler.
    placementEffectHandler.setPlacementEffect(visxAdManager, effect ?: "0", orientation ?: "0",
      time ?: "0", delay ?: "0", repeat ?: "0")
  }

  @JavascriptInterface
  fun visxSetStickyProperties(width: String?, height: String?, scrollMargin: String?, position: String?, orientation: String?) {

    // Does not check isAlive. Without a sticky handler the call is dropped.
    if (visxAdManager.stickyHandler == null) return

    // The raw strings go to parseNumber as they are, even when null. Position defaults to "bottom"
    // and orientation to "auto".
    visxAdManager.stickyHandler?.setStickyProperties(
      NumberParser.parseNumber(width),
      NumberParser.parseNumber(height),
      NumberParser.parseNumber(scrollMargin),
      position ?: "bottom",
      orientation ?: "auto")
  }

  @JavascriptInterface
  fun visxShowAdvertisementMessageAbove(message: String?) {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageAbove() is null")
      return
    }
    // Only null is rejected; an empty string still reaches showAdLabel.
    if (message != null) {
      visxAdManager.showAdLabel(message)
      return
    }
    Log.w("VISX_SDK --->", "mraid.visxShowAdvertisementMessageAbove is empty or null")
  }

  @JavascriptInterface
  fun visxShowAdvertisementMessageBelow(message: String?) {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageBelow() is null")
      return
    }
    // A null message becomes "" and is still passed to addBrandMarkup.
    visxAdManager.addBrandMarkup(message ?: "")
  }

  @JavascriptInterface
  fun visxShowBrandedTakeoverSticky(imageUrl: String?, linkUrl: String?, closeDuration: String?,
                                    effect: String?, orientation: String?) {
    if (!isAlive) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active for mraid.visxShowBrandedTakeoverSticky()")
      return
    }
    // The same state gate as visxHideBrandedTakeoverSticky applies.
    if (visxAdManager.adState != AdState.RESIZED && visxAdManager.adState != AdState.EXPANDED &&
        visxAdManager.adState != AdState.HIDDEN && !visxAdManager.isInterstitial && !visxAdManager.isStickyMode) {
      // The image, link and close duration from the first accepted call are kept. Later calls
      // reuse that companion and ignore new values for them.
      if (brandedTakeoverSticky == null) {
        brandedTakeoverSticky = CompanionHandler(visxAdManager, imageUrl ?: "", linkUrl ?: "",
          closeDuration ?: "")
      }
      // Shows only while the companion is active; visxRefreshPlacement sets it active again.
      if (brandedTakeoverSticky?.stickyActive == true) {
        brandedTakeoverSticky?.show(effect ?: "", orientation ?: "")
      }
    }
  }

  @JavascriptInterface
  fun visxToSticky() {
    // Creates a sticky handler on demand. This method does not check isAlive.
    if (visxAdManager.stickyHandler == null) {
      visxAdManager.stickyHandler = StickyHandler(visxAdManager)
    }
    visxAdManager.stickyHandler?.let { stickyHandler ->
      if (stickyHandler.manager.isStickyMode) {
        val properties = stickyHandler.properties
        properties.position = "bottom"
      }

      val stickyManager = stickyHandler.manager
      val stickAllowed = stickyManager.isStickyMode || stickyManager.isStickyEnabled
      // Sticky mode or the sticky-enabled flag allows the switch, but interstitials never switch.
      if (stickAllowed && !stickyManager.isInterstitial) {
        stickyManager.actionTracker.stickyAdOpened(stickyHandler.manager)
        stickyHandler.manager.cancelTimer()

        // All three views must exist. Otherwise only an error is logged, while the opened event
        // and timer cancel have already happened.
        val setupReady  = stickyHandler.webAdView != null && stickyHandler.adView != null &&
            stickyHandler.containerWrapper != null

        if (setupReady) {
          // Clears the brand markup and ad label by passing empty strings, then applies the sticky
          // effect.
          stickyHandler.manager.addBrandMarkup("")
          stickyHandler.manager.showAdLabel("")
          stickyHandler.applyStickyEffect()

        } else {
          stickyHandler.logError("Some or all parameters for initializing Inline to Sticky are null", "initInlineToSticky")

        }
      }
    }
  }

 @JavascriptInterface
  fun visxVideoFinished() {
    // Needs mediaVolumeHelper, even though this method only tracks and logs.
    if (!isAlive || visxAdManager.mediaVolumeHelper == null) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoFinished() are not valid")
      return
    }
    // Reports the finish to both trackers, then writes two remote debug entries.
    visxAdManager.actionTracker.onVideoFinished()
    visxAdManager.internalTracker.onVideoFinished()
    Logger2.logEntry(LogTarget.REMOTE_LOGGING, "JavaScriptBridge", "MraidPlayVideoFinished", LogLevel.DEBUG, "visxVideoFinished", visxAdManager)
    Logger2.logEntry(LogTarget.REMOTE_LOGGING, "JavaScriptBridge", "AdLoadingFinished", LogLevel.DEBUG, "visxVideoFinished", visxAdManager)
  }

  @JavascriptInterface
  fun visxVideoWasCanceled() {
    if (!isAlive || visxAdManager.mediaVolumeHelper == null) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasCanceled() are not valid")
      return
    }
    Logger2.logEntry(LogTarget.REMOTE_LOGGING, "JavaScriptBridge", "VisxVideoCanceled", LogLevel.DEBUG, "visxVideoWasCanceled", visxAdManager)
    // A cancelled video is handled like a mute: the volume helper is silenced.
    visxAdManager.mediaVolumeHelper?.silence()
  }

 @JavascriptInterface
  fun visxVideoWasMuted() {
    if (!isAlive || visxAdManager.mediaVolumeHelper == null) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasMuted() are not valid")
      return
    }
    Logger2.logEntry(LogTarget.REMOTE_LOGGING, "JavaScriptBridge", "VisxVideoMuted", LogLevel.DEBUG, "visxVideoWasMuted", visxAdManager)
    visxAdManager.mediaVolumeHelper?.silence()
  }


 @JavascriptInterface
  fun visxVideoWasUnmuted() {
    if (!isAlive || visxAdManager.mediaVolumeHelper == null) {
      Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasUnmuted() are not valid")
      return
    }
    Logger2.logEntry(LogTarget.REMOTE_LOGGING, "JavaScriptBridge", "VisxVideoUnmuted", LogLevel.DEBUG, "visxVideoWasUnmuted", visxAdManager)
    // Unmuting restores the volume through the helper that was silenced by cancel or mute.
    visxAdManager.mediaVolumeHelper?.restore()
  }

  /**
   * Helpers that can be used without a bridge instance. Because they live inside the class, they
   * can read the bridge's private controller.
   */
  companion object {

    /**
     * Resets the container and web view layout on the main thread and reports
     * the closing of universal placements to the creative.
     */
    fun closePlacementIfNeeded(visxAdManager: VisxAdController) {
      // The layout reset needs both views. The universal-ad success event is sent even when they
      // are missing.
      if (visxAdManager.webView != null && visxAdManager.adContainer != null) {
        visxAdManager.runOnUiThread { resetLayoutAfterClose(visxAdManager) }
      }
      if (visxAdManager.isUniversalAd()) {
        visxAdManager.webView?.fireEvent("success", hashMapOf("action" to "visxClosePlacement"))
      }
    }

    private fun resetLayoutAfterClose(visxAdManager: VisxAdController) {
      // The container goes back to wrap-content, and the web view is collapsed to 0x0 before the
      // controller is told the modal closed.
      LayoutParamsHelper.setLayoutSize(visxAdManager.adContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      LayoutParamsHelper.setLayoutSize(visxAdManager.webView, 0, 0)
      visxAdManager.onModalClosed()
    }

    private fun resetLayoutAfterOpen(javaScriptBridge: JavaScriptBridge) {
      // Collapses only the MRAID container, leaving the web view size as it is.
      LayoutParamsHelper.setLayoutSize(javaScriptBridge.visxAdManager.mraidContainer, 0, 0)
    }

    fun updateCloseButtonPosition(javaScriptBridge: JavaScriptBridge) {
      // Both values are read once into locals, so the check and the use below see the same
      // objects.
      val closeHandler = javaScriptBridge.visxAdManager.closeButton
      val adView = javaScriptBridge.visxAdManager.webView

      val eventRegionAndAdViewFound = closeHandler != null && adView != null

      if (eventRegionAndAdViewFound) {
        // The non-null assertions rely on the check just above, which tested these same locals.
        closeHandler!!.anchorId = adView!!.id
        closeHandler.scale = javaScriptBridge.visxAdManager.density
        closeHandler.updateLayout()
      } else {
        Logger2.logEntry(LogTarget.REMOTE_ERROR, "CloseHandler", "CloseButtonFailed : CloseEventRegion and/or VisxAdView is null. Close button position not set", LogLevel.ERROR, "setCloseButtonPosition", javaScriptBridge.visxAdManager)
      }

      // Runs on both branches. The button is shown unless custom close was enabled through
      // setExpandProperties.
      CloseHandler.setCloseButtonVisibility(javaScriptBridge.visxAdManager, !javaScriptBridge.customCloseEnabled)
    }

    // SafeDK-instrumented wrapper around Context.startActivity
    fun startActivity(context: Context, intent: Intent?) {
      // Logs a fixed marker string before every launch attempt, including when the intent is null.
      Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
      if (intent == null) {
        return
      }
      // Exceptions from the launch propagate to the caller; openInAppView catches them around this
      // call.
      context.startActivity(intent)
    }
  }
}
