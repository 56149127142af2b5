package com.example.mymedia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.teltario.mymedia.R;

/**
 * Small volume dialog shown on layout size 2; it only holds the mute button and the volume seek
 * bar, and the playback activity attaches their listeners and places the window.
 */
public class dlgVolume extends Dialog {
    /**
     * Null until onCreate, which runs on the first show; the activity can attach listeners only
     * after that.
     */
    public ImageButton 			btnMute = null;
    public SeekBar 				sbarVolume = null;

    public dlgVolume(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold views with these ids, or the fields stay null.
        setContentView(R.layout.dlg_volume);

        btnMute = (ImageButton) findViewById(R.id.volumedlg_btnMute);
        sbarVolume = (SeekBar) findViewById(R.id.volumedlg_sbarVolume);
    }
}
