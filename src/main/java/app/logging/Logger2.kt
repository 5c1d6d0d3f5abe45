package app.logging

import android.util.Log
import app.ad.manager.VisxAdController
import util.AndroidUtils

object Logger2 {

    fun info(msg: String) {
        Log.i("VISX_SDK --->", msg)
    }

    fun warn(msg: String) {
        Log.w("VISX_SDK --->", msg)
    }

    /**
     * A level whose ordinal is above 5 matches no branch and gets only the plain info line.
     */
    fun logAtLevel(message: String, level: LogLevel) {
        // Branches follow the declaration order of LogLevel; the plain message is always logged afterwards
        when (level.ordinal) {
            1 -> Log.d("VISX_SDK --->", "$message Level: $level")
            3 -> Log.v("VISX_SDK --->", "$message Level: $level")
            0, 2 -> Log.i("VISX_SDK --->", "$message Level: $level")
            4 -> Log.w("VISX_SDK --->", "$message Level: $level")
            5 -> Log.e("VISX_SDK --->", "$message Level: $level")
        }
        Log.i("VISX_SDK --->", message)
    }

    fun logEntry(
        logType: LogTarget, className: String?, message: String?,
        level: LogLevel, methodName: String?, manager: VisxAdController?
    ) {
        // Only the CONSOLE target writes to logcat here; the labels below are built for every
        // target.
        if (logType == LogTarget.CONSOLE) {
            logAtLevel(message.toString(), level)
        }
        // Labels and remote logs need the controller.
        if (manager == null) return
        //Setting labels
        val labels = LogLabels()
        labels.labelsMap["context"] = className.toString()
        labels.labelsMap["adUnitId"] = manager.adUnitId
        // A null app name falls back to fixed text, so no label value is null.
        labels.labelsMap["appName"] =
            AndroidUtils.getAppName(manager.context) ?: "App name could not be acquired"
        val remoteLogWriter = manager.remoteLogWriter
        // Error targets are also written to the remote error and log endpoints.
        if (logType == LogTarget.REMOTE_ERROR || logType == LogTarget.CONSOLE_REMOTE_ERROR) {
            remoteLogWriter?.sendLog(manager, message.toString(), methodName.toString(), labels.labelsMap)
        }
    }
}
