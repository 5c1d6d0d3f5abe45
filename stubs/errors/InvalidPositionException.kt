// Stand-in for the RTB SDK's errors.InvalidPositionException, which is not in this build: thrown where a value that
// can't occur is met (a bid result of an unknown kind).
package errors

class InvalidPositionException : IllegalStateException("Invalid position")
