/*
 * Builds dlgRelayLogin three times on one activity to follow the remembered account from one
 * dialog to the next. Logging in with "remember me" checked stores the account and password, and
 * the next dialog shows them pre-filled. Logging in with it unchecked clears both, so the third
 * dialog starts empty. The listener records what each OK hands on.
 */
package com.example.mymedia.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.teltario.mymedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The relay login hands the typed account on, and keeps it for the next start only with "remember me". */
@RunWith(RobolectricTestRunner.class)
public class dlgRelayLoginTest {
	/**
	 * Null until the first OK reaches the listener.
	 */
	private String strGotId = null;
	private String strGotPw = null;

	private final dlgRelayLogin.RelayLoginListener listener = new dlgRelayLogin.RelayLoginListener() {
		public void OnRelayLoginPrepared(String strID, String strPW) {
			strGotId = strID;
			strGotPw = strPW;
		}
	};

	@Test
	public void remembersTheAccountOnlyWhenAsked() {
		// setup brings the activity far enough for the dialog to be shown.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		dlgRelayLogin dlg = new dlgRelayLogin(act, 0, listener);
		dlg.Show();
		login(dlg, "alice", "secret", true);
		assertEquals("alice", strGotId);
		assertEquals("secret", strGotPw);
		// After handing the account on, OK closes the dialog.
		assertFalse(dlg.isShowing());

		// Next start: a new dialog shows the remembered account and password.
		dlg = new dlgRelayLogin(act, 0, listener);
		// The stored account can be read before Show.
		assertEquals("alice", dlg.GetId());
		dlg.Show();
		assertEquals("alice", field(dlg, R.id.relaylogindlg_editID).getText().toString());
		assertEquals("secret", field(dlg, R.id.relaylogindlg_editPW).getText().toString());
		login(dlg, "bob", "other", false);
		assertEquals("bob", strGotId);
		assertEquals("other", strGotPw);
		// Even unremembered, GetId gives the account just typed.
		assertEquals("bob", dlg.GetId());

		dlg = new dlgRelayLogin(act, 0, listener);
		// The unchecked login before this left both stored values empty.
		assertEquals("", dlg.getRelayRememberAccount());
		assertEquals("", dlg.getRelayRememberPw());
		dlg.Show();
		assertEquals("", field(dlg, R.id.relaylogindlg_editID).getText().toString());
	}

	private static EditText field(dlgRelayLogin dlg, int id) {
		return (EditText) dlg.findViewById(id);
	}

	/**
	 * The fields and checkbox are set before the click, because OK acts on what they hold at that
	 * moment.
	 */
	private static void login(dlgRelayLogin dlg, String strId, String strPw, boolean bRemember) {
		field(dlg, R.id.relaylogindlg_editID).setText(strId);
		field(dlg, R.id.relaylogindlg_editPW).setText(strPw);
		((CheckBox) dlg.findViewById(R.id.relaylogindlg_cboxRememberMe)).setChecked(bRemember);
		dlg.findViewById(R.id.relaylogindlg_btnOk).performClick();
	}
}
