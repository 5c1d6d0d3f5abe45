package ui.dialog

/**
 * All four strings are non-null. Callers must supply every label.
 */
class AlertDialogConfig( // /< title
	val title: String,
	// /< message
	val message: String,
	// /< action label
	val oKButtonLabel: String,
	// /< label for cancel action
	val cancelButtonLabel: String
)
