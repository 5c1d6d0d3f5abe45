// Stand-in for the display SDK's missing base of a remote-log node: a named JSON object added to a log entry.
package log

import org.json.JSONObject

abstract class LogNode {
    abstract fun getName(): String
    abstract fun getJsonObject(): JSONObject?
}
