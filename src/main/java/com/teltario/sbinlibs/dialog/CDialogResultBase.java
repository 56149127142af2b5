package com.teltario.sbinlibs.dialog;

public class CDialogResultBase
{
	/**
	 * The id the factory was given, to tell dialogs apart.
	 */
	public int iDialogID = 0;
	public int iResult = 0; // DialogInterface.BUTTON_POSITIVE, ... : the button that closed the dialog
}
