/*
 * Declares an Exception carrying a message plus an optional, nullable detail string.
 */
package app.error

class AdConfigException(message: String, val detail: String?) : Exception(message)
