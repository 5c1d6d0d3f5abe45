/*
 * Builds an Android calendar-insert intent from text fields of an ad request and opens the device
 * calendar app with it. Construction runs launch at once. Launch first checks that some activity
 * can take the intent, then adds each non-empty field. The start, end and recurrence texts are
 * converted through RecurrenceRuleBuilder. A start that is missing or fails to parse, or an end or
 * recurrence that fails to parse, stops the launch. In that case the failure is logged remotely,
 * and on parse errors it is also reported to the controller's web view.
 */
package app.calendar

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import app.ad.manager.VisxAdController
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import com.safedk.android.utils.Logger
import java.text.ParseException
import java.util.Date

/**
 * Each text parameter treats an empty string as not given; manager supplies the context used to
 * resolve and start the activity, plus the web view and logger target for errors.
 */
class CalendarEventCreator(
    private val manager: VisxAdController,
    eventID: String,
    private val description: String,
    private val location: String,
    private val summary: String,
    private val start: String,
    private val end: String,
    private val status: String,
    private val transparency: String,
    private val recurrence: String,
    private val reminder: String
) {
    /**
     * Because launch runs from init, creating an instance is enough to open the calendar, so
     * manager.context must be usable before construction.
     */
    init {
        launch();
    }

    fun launch() {
        var sDate: Date?
        val calendarIntent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
        // The intent goes ahead only if some installed activity handles ACTION_INSERT on the
        // events URI; the non-null assertion throws if the package manager is null.
        val intentResolved = calendarIntent.resolveActivity(manager.context.packageManager!!) != null
        if (intentResolved) {
            // Optional fields are added only when non-empty, so the calendar app falls back to its
            // own defaults instead of getting blank values.
            if (location.isNotEmpty()) {
                calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
            }
            if (summary.isNotEmpty()) {
                calendarIntent.putExtra(CalendarContract.Events.TITLE, summary)
            }
            if (description.isNotEmpty()) {
                calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, description)
            }

            //Start Date
            if (start.isNotEmpty()) {
                try {
                    // The parsed date's epoch milliseconds become the begin time extra.
                    sDate = RecurrenceRuleBuilder.parseDate(start)
                    calendarIntent.putExtra(
                        CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        sDate.time
                    )
                } catch (ae: ParseException) {
                    // With no web view, only the remote log entry records the failure.
                    manager.webView?.fireErrorEvent(
                        "Date format for start time is invalid.",
                        "createCalendarEvent"
                    )
                    Logger2.logEntry(
                        LogTarget.REMOTE_LOGGING,
                        "CalendarHandler",
                        "MraidCreateCalenderFailed " + "Date format for start time is invalid.",
                        LogLevel.INFO,
                        "initCalendarEvent",
                        manager
                    )
                    // Returning here means no activity is started and later fields are never read.
                    return
                }
            } else {
                // An empty start is only logged; unlike parse failures, no error event reaches the
                // web view.
                Logger2.logEntry(
                    LogTarget.REMOTE_LOGGING,
                    "CalendarHandler",
                    "MraidCreateCalenderFailed " + "Start time null or empty",
                    LogLevel.INFO,
                    "initCalendarEvent",
                    manager
                )
                return
            }

            //End Date
            if (end.isNotEmpty()) {
                // The end is optional; when empty, no end-time extra is set.
                var eDate: Date
                try {
                    eDate = RecurrenceRuleBuilder.parseDate(end)
                    calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eDate.time)
                } catch (ae: ParseException) {
                    manager.webView?.fireErrorEvent(
                        "Date format for end time is invalid.",
                        "createCalendarEvent"
                    )
                    Logger2.logEntry(
                        LogTarget.REMOTE_LOGGING,
                        "CalendarHandler",
                        "MraidCreateCalenderFailed " + "Date format for end time is invalid.",
                        LogLevel.INFO,
                        "initCalendarEvent",
                        manager
                    )
                    return
                }
            }

            // Tentative, confirmed and cancelled map to 0, 1 and 2, the values of
            // CalendarContract's STATUS_TENTATIVE, STATUS_CONFIRMED and STATUS_CANCELED; pending
            // and unrecognised values add nothing.
            if (status.isNotEmpty() && status != "pending") {
                if (status == "tentative") {
                    calendarIntent.putExtra(CalendarContract.Events.STATUS, 0)
                } else if (status == "confirmed") {
                    calendarIntent.putExtra(CalendarContract.Events.STATUS, 1)
                } else if (status == "cancelled") {
                    calendarIntent.putExtra(CalendarContract.Events.STATUS, 2)
                }
            }
            // Only the exact value "transparent" marks the event as free; any other value leaves
            // availability unset.
            if (transparency.isNotEmpty() && transparency == "transparent") {
                calendarIntent.putExtra(
                    CalendarContract.Events.AVAILABILITY,
                    CalendarContract.Events.AVAILABILITY_FREE
                )
            }

            //Recurrence Rules
            if (recurrence.isNotEmpty()) {
                try {
                    // Malformed recurrence JSON makes buildRRule return null rather than throw, so
                    // this catch only covers dates that fail to parse inside the recurrence.
                    calendarIntent.putExtra(
                        CalendarContract.Events.RRULE,
                        RecurrenceRuleBuilder.buildRRule(recurrence)
                    )
                } catch (ae: ParseException) {
                    manager.webView?.fireErrorEvent(
                        "Date format for recurrence expiration date is invalid.",
                        "createCalendarEvent"
                    )
                    Logger2.logEntry(
                        LogTarget.REMOTE_LOGGING,
                        "CalendarHandler",
                        "MraidCreateCalenderFailed " + "Date format for recurrence expiration date is invalid.",
                        LogLevel.INFO,
                        "initCalendarEvent",
                        manager
                    )
                    return
                }
            }

            //Open Calendar.
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(manager.context, calendarIntent)


        } else {// if IntentResolved false
            // A missing calendar app is only logged, with no error event sent to the web view.
            Logger2.logEntry(
                LogTarget.REMOTE_LOGGING,
                "CalendarHandler",
                "MraidCreateCalenderFailed " + "Calendar Application NOT found on device!",
                LogLevel.INFO,
                "initCalendarEvent",
                manager
            )
            return
        }
    }

    /**
     * The static helper logs each call, then skips a null intent and otherwise forwards to
     * Context.startActivity.
     */
    companion object {
        // SafeDK wrapper around Context.startActivity
        @JvmStatic
        fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

}
