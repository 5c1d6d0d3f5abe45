// Stand-in for the web-ad SDK's MRAID bridge interface (com.zendelia.visx): the calls a creative makes through
// mraid_bridge.
package app.quanorel.bridge

interface RewardedAction {
    fun close()
    fun createCalendarEvent(eventJSON: String?, description: String?, location: String?, status: String?, summary: String?, startDate: String?, endDate: String?, recurrence: String?, transparency: String?, reminder: String?)
    fun expand()
    fun getAbsoluteScreenSize(args: String?): String?
    fun getCurrentPosition(): String
    fun getMaxSize(): String
    fun getScreenSize(): String
    fun openInAppView(url: String?)
    fun openInBrowser(url: String?)
    fun playVideo(url: String?)
    fun resize()
    fun setCloseButtonPosition(position: String?)
    fun setExitApplicationAlertData(alertActive: String?, alertTitle: String?, alertMessage: String?, cancellabel: String?, closeLabel: String?)
    fun setExpandProperties(width: String?, height: String?, useCustomClose: String?)
    fun setOrientationProperties(allowOrientationChange: String?, forcedOrientation: String?)
    fun setResizeProperties(width: String?, height: String?, customClosePosition: String?, offsetX: String?, offsetY: String?, allowOffScreen: String?)
    fun storePicture(url: String?)
    fun storePicture(url: String?, successLabel: String?, errorLabel: String?, cancelLabel: String?)
    fun useCustomClose()
}
