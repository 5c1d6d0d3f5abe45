/*
 * Declares an Exception subclass that holds nothing beyond its message.
 */
package app.error

class AdVerificationException(message: String) : Exception(message)
