/*
 * Builds dialogs without showing them; the caller calls show(). The message dialog's OK button
 * closes it and reports a CDialogResultBase to the listener, carrying the dialog's id and the
 * clicked button. The wait dialog is a plain ProgressDialog that reports nothing.
 */
package com.teltario.sbinlibs.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teltario.sbinlibs.R;

public class CDialogFactory
{
	public interface DialogListener
	{
		public abstract void OnDialogNotify(CDialogResultBase m_DialogResult);
	}
	
	/**
	 * May be null; OK then only closes the dialog.
	 */
	private DialogListener m_DialogListener = null;
	
	public CDialogFactory(DialogListener l)
	{
		m_DialogListener = l;
	}
	
	// A message dialog with an OK button; OK closes it and tells the listener.
	public Dialog CreateMsgDialog(Context m_Context, final int iDialogID, String strTitle, String strMsg, int iButtons)
	{
		AlertDialog.Builder m_Builder = new AlertDialog.Builder(m_Context);
		m_Builder.setTitle(strTitle);
		m_Builder.setMessage(strMsg);
		m_Builder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int iWhich)
			{
				dialog.dismiss();
				if (m_DialogListener != null)
				{
					CDialogResultBase m_Result = new CDialogResultBase();
					m_Result.iDialogID = iDialogID;
					// For the positive button, iWhich is DialogInterface.BUTTON_POSITIVE, which is
					// -1.
					m_Result.iResult = iWhich;
					m_DialogListener.OnDialogNotify(m_Result);
				}
			}
		});
		return m_Builder.create();
	}
	
	// A wait dialog with a message; iStyle is ProgressDialog.STYLE_SPINNER (0) or STYLE_HORIZONTAL (1).
	public Dialog CreateWaitDialog(Context m_Context, int iDialogID, String strMsg, boolean bCancelable, int iStyle)
	{
		ProgressDialog m_Dialog = new ProgressDialog(m_Context);
		m_Dialog.setProgressStyle(iStyle);
		m_Dialog.setMessage(strMsg);
		// With false, the back key does not close the wait dialog, so the caller must dismiss it.
		m_Dialog.setCancelable(bCancelable);
		return m_Dialog;
	}
}
