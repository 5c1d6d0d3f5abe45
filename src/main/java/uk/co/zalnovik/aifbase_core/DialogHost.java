package uk.co.zalnovik.aifbase_core;

import android.app.Dialog;

/**
 * The activity that hosts AIFBase_Core.AppDialogFragment: it decides whether a dialog shows and
 * can be cancelled, builds it, and fills it each time it starts.
 */
public interface DialogHost
{
	boolean ShouldDialogBeVisible_TopLevel(int dialogID, boolean isSavedInstanceState);
	boolean GetDialogCancelable_TopLevel(int dialogID);
	Dialog createDialog(int dialogID);
	void prepareDialog(int dialogID, Dialog dialog);
}
