/*
 * Each instance builds a fresh label map seeded with platform, SDK name and SDK version entries.
 */
package app.logging

class LogLabels  {

    init {
        initLabels()
    }

    lateinit var labelsMap: HashMap<String, String>

    fun initLabels() {
        labelsMap = HashMap()
        labelsMap["platform"] = "Android"
        labelsMap["sdkName"] = "VISX SDK"
        labelsMap["sdkVersion"] = "null"
    }


}
