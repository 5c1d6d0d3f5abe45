/*
 * Declares an Exception with a message and a detail string defaulting to null.
 */
package app.error

class AdRequestException(message: String, val detail: String? = null) : Exception(message)
