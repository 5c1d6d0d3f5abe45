// Stand-in for the display SDK's missing parse error.
package parsing

class ParsingException(message: String) : Exception(message)
