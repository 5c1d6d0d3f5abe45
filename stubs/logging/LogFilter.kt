// Stand-in for the display SDK's missing log filter: tells whether a log call at a level goes out.
package logging

fun interface LogFilter {
    fun shouldLog(level: Logger2.Level): Boolean
}
