// Stand-in for the web-ad SDK's log level (com.zendelia.visx). The order is the one Logger2.logAtLevel switches on.
package app.logging

enum class LogLevel { INFO, DEBUG, NOTICE, VERBOSE, WARNING, ERROR }
