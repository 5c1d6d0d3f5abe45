/*
 * Turns a JSON recurrence description into an iCalendar RRULE string and parses the timestamp
 * strings used for event times. buildRRule parses the JSON into the shared jsonObject field and
 * resets the shared recurrence builder. It then calls appendFrequency, appendIntervalAndDays and
 * appendUntil, which read and write those two fields. Each part joins with ";" only when text
 * already exists. parseDate splits off a trailing ±HH:MM offset, tries four local date patterns,
 * and shifts the result by that offset.
 */
package app.calendar

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object RecurrenceRuleBuilder {
   /**
    * Both fields are set only by buildRRule; calling an append method before it has ever run
    * throws UninitializedPropertyAccessException.
    */
   lateinit var jsonObject: JSONObject
   lateinit var recurrence: StringBuilder
    /**
     * Indexed by day number, so 0 is SU and 6 is SA.
     */
    val weekdayCodes =
        arrayOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")

    @Throws(ParseException::class)
    fun buildRRule(jsonRecurrence: String): String? {
        // For {"frequency":"weekly","interval":2,"daysInWeek":[1,3]} the result is
        // FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE.
        return try {
            jsonObject = JSONObject(jsonRecurrence)
            recurrence = StringBuilder()
            appendFrequency()
            appendIntervalAndDays()
            appendUntil()
            recurrence.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A missing key or non-array value yields an empty string, since the exception fires before
     * the label is written; [1,15] under BYMONTHDAY gives BYMONTHDAY=1,15.
     */
    fun appendIntList(obj: JSONObject, key: String, label: String): String {
        val rList = StringBuilder()
        try {
            val array: JSONArray = obj.getJSONArray(key)
            rList.append(label).append("=")
            val n = array.length()
            for (i in 0 until n) {
                if (i > 0) rList.append(",")
                rList.append(array.getInt(i))
            }
        } catch (e: JSONException) {
            // ignore
        }
        return rList.toString()
    }

    @Throws(ParseException::class)
    fun parseDate(input: String): Date {

        // The last 6 characters are split off as timezone text. Input shorter than 6 characters
        // throws StringIndexOutOfBoundsException, which callers catching ParseException do not
        // handle.
        val cleaned = input.substring(0, input.length - 6)
        // For input ending in +02:00, tzSign is '+' and tzPart is 02:00.
        val tzSign = input[input.length - 6]
        val tzPart = input.substring(input.length - 5)

        val withSeconds = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        val withoutSeconds = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
        val withSecondsWS = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val withoutSecondsWS = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val hrMinOnly = SimpleDateFormat("HH:mm", Locale.getDefault())
        val formats = arrayOf<DateFormat>(withSeconds, withoutSeconds, withSecondsWS, withoutSecondsWS)

        var dtDate: Date? = null
        // Patterns are tried in order and the first success wins; only failure of the last pattern
        // rethrows, so a ParseException means none matched.
        for (i in formats.indices) {
            try {
                dtDate = formats[i].parse(cleaned)
                break
            } catch (e: ParseException) {
                if (i == formats.size - 1) throw e
            }
        }
        val dp = if (tzPart.contains("+")) tzPart.replace("+", "") else tzPart
        // The offset text is read as a local clock time, so only its hour and minute fields are
        // used below.
        val tzDate: Date? = hrMinOnly.parse(dp)

        val dateCal = Calendar.getInstance()
        if (dtDate != null) dateCal.time = dtDate
        val timeCal = Calendar.getInstance()
        if (tzDate != null) timeCal.time = tzDate
        val mult = if (tzSign == '+') 1 else -1
        // The offset's hours and minutes are both applied. For example, sign '+'
        // with hour 02 subtracts two hours.
        val zoneOffset = dateCal.timeZone.getOffset(dateCal.timeInMillis)
        dateCal.add(Calendar.HOUR_OF_DAY, -1 * mult * timeCal[Calendar.HOUR_OF_DAY])
        dateCal.add(Calendar.MINUTE, -1 * mult * timeCal[Calendar.MINUTE])
        // The device zone's offset at the parsed time is added back, daylight saving included.
        return Date(dateCal.timeInMillis + zoneOffset)
    }

    @Throws(ParseException::class)
    fun appendUntil() {
        try {
            // A missing expires key skips UNTIL entirely; the JSON catch swallows it.
            val dateString: String = jsonObject.getString("expires")
            if (recurrence.toString() != "") recurrence.append(";")
            recurrence.append("UNTIL=")
            // A ParseException here propagates to buildRRule's caller, abandoning the whole rule.
            val expireDate = parseDate(dateString)
            val expireDateString =
                SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault()).format(
                    expireDate
                )
            recurrence.append(expireDateString)
        } catch (e: JSONException) {
        }
        // BYMONTH is added here, so it follows UNTIL in the output.
        val s = appendIntList(jsonObject, "monthsInYear", "BYMONTH")
        if (s != "") {
            if (recurrence.toString() != "") recurrence.append(";")
            recurrence.append(s)
        }
    }

    fun appendFrequency() {
        try {
            val value: String = jsonObject.getString("frequency")
            // The frequency text is copied in upper case without checking it against the RRULE
            // frequency names.
            recurrence.append("FREQ=").append(value.uppercase(Locale.getDefault()))
        } catch (e: JSONException) {
            Log.w("VISX_SDK --->", e.message ?: "setFrequency JSONException message null")
        }
    }

    fun appendIntervalAndDays() {
        try {
            // A missing or non-integer interval is only logged and leaves INTERVAL out.
            val interval = jsonObject.getInt("interval")
            if (recurrence.toString() != "") recurrence.append(";")
            recurrence.append("INTERVAL=").append(interval)
        } catch (e: JSONException) {
            Log.w("VISX_SDK --->", e.message ?: "setInterval JSONException message null")
        }

        // day lists
        var s = appendIntList(jsonObject, "daysInMonth", "BYMONTHDAY")
        if (s != "") {
            if (recurrence.toString() != "") recurrence.append(";")
            recurrence.append(s)
        }
        try {
            val array = jsonObject.getJSONArray("daysInWeek")
            if (recurrence.toString() != "") recurrence.append(";")
            recurrence.append("BYDAY=")
            val n = array.length()
            for (i in 0 until n) {
                if (i > 0) recurrence.append(",")
                val index = array.getInt(i)
                var weekDay: String? = null
                // Numbers outside 0 to 6 leave weekDay null before it is appended.
                if (index >= 0 && index <= 6) weekDay =
                    weekdayCodes[index]
                recurrence.append(weekDay)
            }
        } catch (e: JSONException) {
            // ignore
        }
        s = appendIntList(jsonObject, "daysInYear", "BYYEARDAY")
        if (s != "") {
            if (recurrence.toString() != "") recurrence.append(";")
            recurrence.append(s)
        }
    }
}
