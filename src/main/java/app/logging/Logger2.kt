package app.logging

import android.util.Log
import manager.AdManager
import util.AndroidUtils

object Logger2 {

    fun logInfo(msg: String) {
        Log.i("VISX_SDK --->", msg)
    }

    fun logWarning(msg: String) {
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

    fun log(
        logType: LogTarget, className: String, message: String,
        level: LogLevel, methodName: String, manager: AdManager
    ) {
        // Only the CONSOLE target writes to logcat here; the labels below are built for every
        // target.
        if (logType == LogTarget.CONSOLE) {
            logAtLevel(message, level)
        }
        //Setting labels
        val labels = LogLabels()
        labels.labelsMap["context"] = className
        labels.labelsMap["adUnitId"] = manager.adUnitId
        // A null app name falls back to fixed text, so no label value is null.
        labels.labelsMap["appName"] =
            AndroidUtils.getAppName(manager.getContext()) ?: "App name could not be acquired"
        val remoteLogWriter = manager.remoteLogWriter
    }
}
