// Stand-in for the web-ad SDK's log target (com.zendelia.visx): where Logger2 writes an entry.
package app.logging

enum class LogTarget { CONSOLE, CONSOLE_REMOTE_ERROR, CONSOLE_REMOTE_LOGGING, REMOTE_ERROR, REMOTE_LOGGING }
