/*
 * Collects the relay account and password in a dialog and keeps them in the app's private
 * preferences file under two keys. Show must be used instead of show so that the fields are filled
 * from storage. OK then writes or removes both keys in one committed edit, dismisses the dialog,
 * and only after that passes the typed values to the listener. strId records the last submitted
 * account, so GetId can still answer after the dialog is gone; until OK is pressed, GetId reads
 * from storage.
 */
package com.example.mymedia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.mymedia.configuration.configHelp;
import com.teltario.mymedia.R;

/**
 * Relay login dialog: asks for the relay account and password, keeps them when "remember me" is
 * checked, and hands them to the listener, which does the login.
 */
public class dlgRelayLogin extends Dialog implements View.OnClickListener {
	/**
	 * Must be non-null when OK is pressed, because onClick calls it without a check.
	 */
	private RelayLoginListener m_RelayLoginListener = null;

	/**
	 * Keys of both stored values; a missing key reads as an empty string.
	 */
	private static final String CONFIGID_RELAY_ACCOUNT = "CONFIGID_RELAY_ACCOUNT";
	private static final String CONFIGID_RELAY_PW = "CONFIGID_RELAY_PW";

    private EditText 		editID = null;
    private EditText 		editPW = null;
    private CheckBox 		cboxRememberMe = null;
    private Button 			btnOk = null;
    private Button 			btnCancel = null;

    /**
     * Null until OK is first pressed; after that it holds the submitted account, even when that
     * account was not remembered.
     */
    private String strId = null;

    public dlgRelayLogin(Context context, int theme, RelayLoginListener m_Listener) {
        super(context, theme);
        m_RelayLoginListener = m_Listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_relaylogin);

        editID = (EditText) findViewById(R.id.relaylogindlg_editID);
        editPW = (EditText) findViewById(R.id.relaylogindlg_editPW);
        cboxRememberMe = (CheckBox) findViewById(R.id.relaylogindlg_cboxRememberMe);
        btnOk = (Button) findViewById(R.id.relaylogindlg_btnOk);
        btnOk.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.relaylogindlg_btnCancel);
        btnCancel.setOnClickListener(this);
    }

    public interface RelayLoginListener {
	    public void OnRelayLoginPrepared(String strID, String strPW);
    }

    /** Shows the dialog with the remembered account and password filled in. */
    public void Show() {
    	// show() comes first because it runs onCreate, which looks up the views; before that,
    	// editID and the other view fields are still null.
    	show();
    	String strAccount = getRelayRememberAccount();
    	editID.setText(strAccount);
    	editPW.setText(getRelayRememberPw());
    	// Checked only when an account is stored: nothing stored gives an empty string and an
    	// unchecked box.
    	cboxRememberMe.setChecked(!"".equals(strAccount));
    }

    /** The id last submitted here, else the remembered one (used for a login from storage). */
    public String GetId() {
    	return (strId != null) ? strId : getRelayRememberAccount();
    }

    public String getRelayRememberAccount() {
    	return getPreferences().getString(CONFIGID_RELAY_ACCOUNT, "");
    }

    public String getRelayRememberPw() {
    	return getPreferences().getString(CONFIGID_RELAY_PW, "");
    }

    private SharedPreferences getPreferences() {
    	return getContext().getSharedPreferences(configHelp.ASUS_MEDIA_STREAMER_CONFIGURATION, Context.MODE_PRIVATE);
    }

    @Override
	public void onClick(View v) {
        if (v == btnOk) {
        	strId = editID.getText().toString();
        	String strPw = editPW.getText().toString();
        	// Without "remember me" the stored account and password are cleared.
        	SharedPreferences.Editor editor = getPreferences().edit();
        	if (cboxRememberMe.isChecked()) {
        		editor.putString(CONFIGID_RELAY_ACCOUNT, strId).putString(CONFIGID_RELAY_PW, strPw);
        	}
        	else {
        		editor.remove(CONFIGID_RELAY_ACCOUNT).remove(CONFIGID_RELAY_PW);
        	}
        	// commit writes synchronously, so a listener that reads getRelayRememberAccount
        	// already sees the new value.
        	editor.commit();
        	dismiss();
        	m_RelayLoginListener.OnRelayLoginPrepared(strId, strPw);
        }
        else if (v == btnCancel) {
        	dismiss();
        }
	}
}
