/*
 * Turns one message into two POST requests and a local file entry. sendLog first builds an
 * error-report JSON object with the message, a UTC timestamp, a service context and the method
 * name, and sends it to the remote-error path. It then builds a one-element JSON array with
 * severity, timestamp, labels, source location and resource type, and sends it to the remote-logs
 * path. Last, it appends the message to visx_logs.log in the app's files directory, creating the
 * file when it is absent.
 */
package app.logging

import android.content.Context
import android.util.Log
import visx.api.AdResponseHandler
import visx.api.HttpRequest
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import app.ad.manager.VisxAdController
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import util.NumberParser

/**
 * Holds no fields; each call builds its own formatters, JSON objects and requests, so calls share
 * no state.
 */
object RemoteLogWriter {
    /**
     * Sends the message to the remote error and log endpoints and appends it to the local log file.
     */
    fun sendLog(
        manager: VisxAdController,
        message: String,
        methodName: String,
        additionalInfo: HashMap<String, String>?) {

        // Reused for both request bodies: first the error object, then the log array.
        var data: String = ""

        // Millisecond pattern with a literal Z; the UTC zone set next makes that suffix match the
        // time, so 14:05:09.123 UTC prints as T14:05:09.123Z.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val timeStamp = sdf.format(Date())
        // Curly right single quotes become ASCII apostrophes, so "it’s" is sent as "it's"; the
        // file entry below uses the unmodified message.
        val errorMessage = message.replace(Regex("’"), "'")

        // Sending log to Error Logs:
        val json = JSONObject()
        val serviceContextJSON = JSONObject()
        val contextJSON = JSONObject()
        val reportLocationJSON = JSONObject()
        try {
            json.put("message", errorMessage)
            json.put("eventTime", timeStamp)
            serviceContextJSON.put("service", "VISX SDK")
            serviceContextJSON.put("version", "null")
            serviceContextJSON.put("resourceType", "global")
            reportLocationJSON.put("lineNumber", 0)
            reportLocationJSON.put("filePath", "/com/example/visx/sdk/android")
            reportLocationJSON.put("functionName", methodName)
            contextJSON.put("reportLocation", reportLocationJSON)
            json.put("serviceContext", serviceContextJSON)
            json.put("context", contextJSON)
            data = json.toString()
        } catch (ex: JSONException) {
            Log.w("VISX_SDK --->", ex)
        }

        // Each request gets its own response handler bound to the controller.
        val errorResponseHandler = AdResponseHandler.ResponseMessageHandler(manager)
        val easyHttpRequest = HttpRequest(errorResponseHandler)
        // The base URL is read from the visx.logging.url system property, with a fallback, and the
        // endpoint path is appended.
        easyHttpRequest.sendRequest(
            HttpRequest.Method.POST,
            System.getProperty("visx.logging.url", "https://logging.example") + "/remote-logging/remote-error",
            data
        )


        // Sending log to Logs:
        val logLevel = LogLevel.ERROR
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val currentTime = dateFormat.format(Date())

        // The log endpoint receives an array, here holding exactly one entry.
        val mainArray = JSONArray()

        val jsonArrayMessage = JSONObject()
        val sourceLocationJSON = JSONObject()
        val resourceJSON = JSONObject()

        val labelsJSON = JSONObject()

        try {
            jsonArrayMessage.put("message", errorMessage)
            jsonArrayMessage.put("severity", logLevel)
            jsonArrayMessage.put("timestamp", currentTime)
            sourceLocationJSON.put("function", methodName)
            resourceJSON.put("type", "global")

            // Each additionalInfo pair becomes a label; a null or empty map leaves an empty labels
            // object, which is still attached.
            if (additionalInfo != null && !additionalInfo.isEmpty()) {
                for ((key, value) in additionalInfo) {
                    labelsJSON.put(key, value)
                }
            }
            jsonArrayMessage.put("labels", labelsJSON)
            jsonArrayMessage.put("sourceLocation", sourceLocationJSON)
            jsonArrayMessage.put("resource", resourceJSON)
        } catch (e: JSONException) {
            Log.w("VISX_SDK --->", e)
            e.printStackTrace()
        }

        mainArray.put(jsonArrayMessage)

        data = mainArray.toString()

        val logsResponseHandler = AdResponseHandler.ResponseMessageHandler(manager)
        val logsRequest = HttpRequest(logsResponseHandler)

        logsRequest.sendRequest(
            HttpRequest.Method.POST,
            System.getProperty("visx.logging.url", "https://logging.example") + "/remote-logging/remote-logs",
            data
        )

        val context = manager.context

        /**
         * Files created by openFileOutput() are private to the application.
         * An existing log file is looked up in the files directory of the application context.
         */

        val fileName = """

            $message
            """.trimIndent()

        // For a single-line message, fileName is a newline followed by the message, because
        // trimIndent drops the blank first and last lines and the shared indent. The existence
        // check below decides between appending to this file and creating it.
        val logFile = File(context.applicationContext.filesDir, "visx_logs.log")

        if (logFile.exists()) {

            val fileSizeInBytes = logFile.length()
            // Integer division rounds down: 460799 bytes gives 449 KB, and 460800 bytes gives 450.
            val fileSizeInKB = fileSizeInBytes / 1024

            // The entry is appended whether or not the size limit is reached
            if (NumberParser.parse("") > 0
                && fileSizeInKB < NumberParser.parse("")
            ) {

                try {
                    // The true flag opens the file in append mode; use closes the buffered writer,
                    // and the FileWriter under it, even if write throws.
                    val fileWriter = FileWriter(logFile.absoluteFile, true)
                    val bufferedWriter = BufferedWriter(fileWriter)
                    bufferedWriter.use { it.write(fileName) }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            } else if (NumberParser.parse("") == 0 && fileSizeInKB < 450) {

                try {
                    val fileWriter = FileWriter(logFile.absoluteFile, true)
                    val bufferedWriter = BufferedWriter(fileWriter)
                    bufferedWriter.use { it.write(fileName) }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            } else {

                try {
                    val fileWriter = FileWriter(logFile.absoluteFile, true)
                    val bufferedWriter = BufferedWriter(fileWriter)
                    bufferedWriter.use { it.write(fileName) }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

        } else {
            try {
                // Reached only when the file is absent, so MODE_PRIVATE creates it rather than
                // replacing existing content.
                val outputStream = context.openFileOutput("visx_logs.log", Context.MODE_PRIVATE)
                val outputStreamWriter = OutputStreamWriter(outputStream)
                // Flush runs before the close done by use; write errors are caught below and never
                // reach the caller.
                outputStreamWriter.use {
                    it.write(fileName)
                    it.flush()
                }
            } catch (e: IOException) {
                Log.w("VISX_SDK --->", e)
                e.printStackTrace()
            }

        }

    }
}
