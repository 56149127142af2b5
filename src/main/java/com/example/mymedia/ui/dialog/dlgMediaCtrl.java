/*
 * Provides a full-screen, transparent playback control overlay whose widgets are public fields and
 * which hides itself after a spell without touches. show starts an auto-hide timer and hide stops
 * it, while onTouch stops it on each press and restarts it on most releases. When the timer fires,
 * Trigger hides the dialog on the UI thread, but only while ivCurPlayingType is invisible. While
 * that view is visible, neither the timer nor a tap on the middle area hides the overlay. The back
 * key goes to a listener instead of closing the dialog.
 */
package com.example.mymedia.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.mymedia.R;
import com.teltario.sbinlibs.timer.TimerControl;
import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.ui.listviewgallery.GalleryAdapterMedia;
import com.example.mymedia.ui.listviewspinner.SpinnerAdapterMedia;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaBase;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaInfo;
import com.example.mymedia.ui.spinner.mySpinner;

import it.sephiroth.android.library.widget.HListView;

public class dlgMediaCtrl extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener, TimerControl.TriggerListener, View.OnTouchListener {
	private MediaCtrlListener m_MediaCtrlListener = null;

	private dlgMediaCtrl m_This = null;
    private Activity m_Activity =null;
    private DisplayMetrics dm = new DisplayMetrics();
    	
    public RelativeLayout 		layoutTop = null;
    public RelativeLayout 		layoutMiddle = null;
    public RelativeLayout 		layoutBottom = null;
    
    public ImageView 			ivButtomBg = null;
    public ImageButton 			btnPlay = null;
    public ImageButton 			btnPause = null;
    public ImageButton 			btnStop = null;
    public ImageButton 			btnNext = null;
    public ImageButton 			btnPrevious = null;
    public ImageButton 			btnRepeateMode = null;
    public SeekBar 				sbarSeek = null;
    public TextView 			tvDuration = null;
    public TextView 			tvProgress = null;
    public ImageButton 			btnMute = null;
    public SeekBar 				sbarVolume = null;
    public mySpinner 			spinrDmr = null;
    public ImageButton			btnFullScreen = null;
    
    public HListView 			listViewGallery = null;
    public Spinner 				spinrGallery = null;
    public TnAdapterMediaBase	ListAdapterGallery = null;
    public ImageView 			ivPlaylistIcon = null;
    
    public ImageView 			ivPlayingIconRemote = null;
    public TextView 			tvPlayingDeviceName = null;
    public ImageView 			ivCurPlayingType = null;
    public TextView 			tvCurPlayingTitle = null;
    public TextView 			tvCurPlayingDuration = null;
    
    /**
     * Two-state flag for the auto-hide timer, kept so the start and stop methods never call the
     * timer twice in a row.
     */
    private static final int TMRSTATUS_STOP 		= 1;		
    private static final int TMRSTATUS_START 		= 2;		
    
    private TimerControl m_AutoHideTimer = null;
    /**
     * Passed to the timer as its trigger type and compared in Trigger to recognise the auto-hide
     * event.
     */
    private int iIdAutoHideTmr = 1;
    private int iAutoHideTmrStatus = TMRSTATUS_STOP;
    

    public dlgMediaCtrl(Context context, int theme) {
        super(context, theme);
        m_This = this;
        // The context must be an Activity, because Trigger needs it to run hide on the UI thread.
        m_Activity =(Activity) context;
    	
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The transparent window background lets whatever is behind the overlay show around its
        // layouts.
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        setContentView(R.layout.dlg_mediactrl);
        
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        
        // Taps outside must not close the dialog; hiding is left to the middle area, the timer and
        // the public hide method.
        setCanceledOnTouchOutside(false);
        
        layoutTop = (RelativeLayout) findViewById(R.id.playback_layoutTop);
        // The top and bottom bars only get a touch listener, which keeps the timer stopped while
        // they are pressed; the middle area gets a click listener instead, so a tap on it can hide
        // the overlay.
        layoutTop.setOnTouchListener(this);
        
        layoutMiddle = (RelativeLayout) findViewById(R.id.playback_layoutMiddle);
        layoutMiddle.setOnClickListener(this);
        
        layoutBottom = (RelativeLayout) findViewById(R.id.playback_layoutBottom);
        layoutBottom.setOnTouchListener(this);
        
        ivButtomBg = (ImageView) findViewById(R.id.playback_ivBgDown);
        btnPlay = (ImageButton) findViewById(R.id.playback_btnPlay);
        btnPause = (ImageButton) findViewById(R.id.playback_btnPause);
        btnPause.setVisibility(View.INVISIBLE);
        btnStop = (ImageButton) findViewById(R.id.playback_btnStop);
        btnNext = (ImageButton) findViewById(R.id.playback_btnNext);
        btnPrevious = (ImageButton) findViewById(R.id.playback_btnPrevious);
        btnRepeateMode = (ImageButton) findViewById(R.id.playback_btnRepeateMode);
        sbarSeek = (SeekBar) findViewById(R.id.playback_sbarSeek);
        sbarSeek.setOnTouchListener(this);
        tvDuration = (TextView) findViewById(R.id.playback_tvDuration);
        tvProgress = (TextView) findViewById(R.id.playback_tvProgress);
        btnMute = (ImageButton) findViewById(R.id.playback_btnMute);
        sbarVolume = (SeekBar) findViewById(R.id.playback_sbarVolume);
        sbarVolume.setOnTouchListener(this);
        
        // On normal-size screens a rule is added to the mute button's existing placement so its
        // right edge lines up with the duration text.
        if (GlobalFunction.getInstance().GetScreenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            RelativeLayout.LayoutParams layoutParam = (android.widget.RelativeLayout.LayoutParams)btnMute.getLayoutParams();
        	layoutParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.playback_tvDuration);
        	btnMute.setLayoutParams(layoutParam);
        	
        }
        
        btnFullScreen = (ImageButton) findViewById(R.id.playback_btnFullScreen);
        btnFullScreen.setTag(false);
        btnFullScreen.setVisibility(View.INVISIBLE);
        
        spinrDmr = (mySpinner) findViewById(R.id.playback_spinrDmr);
        spinrDmr.setOnTouchListener(this);

        listViewGallery = (HListView) findViewById(R.id.playback_listviewGallery);
        listViewGallery.setLongClickable(false);
        listViewGallery.setHeaderDividersEnabled(true);
        listViewGallery.setFooterDividersEnabled(true);
        listViewGallery.setDividerWidth(0);
		listViewGallery.setOnTouchListener(this);
		
		spinrGallery = (Spinner) findViewById(R.id.playback_spinrGallery);
		spinrGallery.setOnTouchListener(this);
		
        ivPlaylistIcon = (ImageView) findViewById(R.id.playback_ivPlaylistIcon);
        
        // Normal-size screens show the playlist as a spinner plus the playlist icon, and other
        // sizes show it as a horizontal list, each with its own item layout and icon set. Either
        // way ListAdapterGallery holds the one adapter in use, typed as TnAdapterMediaBase so
        // callers need not know which view it feeds.
        if (GlobalFunction.getInstance().GetScreenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            listViewGallery.setVisibility(View.INVISIBLE);
            
            TnAdapterMediaInfo m_AdapterMediaInfo = new TnAdapterMediaInfo();
    	    m_AdapterMediaInfo.iItemLayoutId = R.layout.spinner_item_gallery;
    	    m_AdapterMediaInfo.iFolderImgId = R.drawable.list_icon_folder;
    	    m_AdapterMediaInfo.iMusicImgId = R.drawable.list_icon_music;
    	    m_AdapterMediaInfo.iPhotoImgId = R.drawable.list_icon_photo;
    	    m_AdapterMediaInfo.iVideoImgId = R.drawable.list_icon_video;
    	    m_AdapterMediaInfo.iPlayingImgId = R.drawable.list_icon_playing;
    		
            ListAdapterGallery = new SpinnerAdapterMedia(getContext(), R.layout.spinner_dmr, spinrGallery, m_AdapterMediaInfo);
            spinrGallery.setAdapter(ListAdapterGallery);
        	
            spinrGallery.setVisibility(View.VISIBLE);
            ivPlaylistIcon.setVisibility(View.VISIBLE);
        }
        else {
            spinrGallery.setVisibility(View.INVISIBLE);
            ivPlaylistIcon.setVisibility(View.INVISIBLE);
        	
            TnAdapterMediaInfo m_AdapterMediaInfo = new TnAdapterMediaInfo();
    	    m_AdapterMediaInfo.iItemLayoutId = R.layout.gallery_item_media;
    	    m_AdapterMediaInfo.iFolderImgId = R.drawable.tn_icon_small_folder_n;
    	    m_AdapterMediaInfo.iMusicImgId = R.drawable.tn_icon_small_music_n;
    	    m_AdapterMediaInfo.iPhotoImgId = R.drawable.tn_icon_small_photo_n;
    	    m_AdapterMediaInfo.iVideoImgId = R.drawable.tn_icon_small_video_n;
    	    m_AdapterMediaInfo.iPlayingImgId = R.drawable.tn_icon_small_playing;
    		
            ListAdapterGallery = new GalleryAdapterMedia(getContext(), 0, listViewGallery, m_AdapterMediaInfo);
            listViewGallery.setAdapter(ListAdapterGallery);

            listViewGallery.setVisibility(View.VISIBLE);
        }
        
        ivPlayingIconRemote = (ImageView) findViewById(R.id.playback_ivPlayingIconRemote);
        tvPlayingDeviceName = (TextView) findViewById(R.id.playback_tvPlayingDeviceName);
        ivCurPlayingType = (ImageView) findViewById(R.id.playback_ivCurPlayingType);
        tvCurPlayingTitle = (TextView) findViewById(R.id.playback_tvCurPlayingTitle);
        tvCurPlayingDuration = (TextView) findViewById(R.id.playback_tvCurPlayingDuration);

        // The same value is given as first delay and repeat period; Trigger stops the timer when
        // it fires, so it must be started again before the next auto-hide.
        int iAutoHidePeriod = 3000;
        m_AutoHideTimer = new TimerControl();
        m_AutoHideTimer.SetTriggerType(iIdAutoHideTmr);
        m_AutoHideTimer.setTriggerListener(this);
        m_AutoHideTimer.SetFirstDelaySec(iAutoHidePeriod);
        m_AutoHideTimer.SetTimerPeriod(iAutoHidePeriod);
    }

    public interface MediaCtrlListener {
	    public void onMediaCtrlBackPressed();	    
    }

    public void setMediaCtrlListener(MediaCtrlListener m_Listener) {
    	m_MediaCtrlListener = m_Listener;
    }

    @Override
	public void onClick(View v) {
        // A tap on the middle area hides the overlay only while ivCurPlayingType is invisible, the
        // same condition the timer uses.
        if (v == layoutMiddle && ivCurPlayingType.getVisibility() == View.INVISIBLE) {
        	hide();
        }
	}
    
    public void show() {
        GlobalFunction.getInstance().Log("[dlgMediaCtrl-show]");
    	super.show();
    	// The timer starts after the dialog is shown; StartAutoHideTmr itself does nothing if the
    	// timer is already running or ivCurPlayingType is visible.
    	StartAutoHideTmr();
    }
    
    public void hide() {
        GlobalFunction.getInstance().Log("[dlgMediaCtrl-hide]");
    	super.hide();
    	// Stopping here also covers hides that come from Trigger and onClick.
    	StopAutoHideTmr();
    }

    @Override
	public void onShow(DialogInterface dialog) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onBackPressed() {

	    // super.onBackPressed is not called, so the back key never closes the dialog itself; with
	    // no listener set it does nothing.
	    if(m_MediaCtrlListener != null){
	    	m_MediaCtrlListener.onMediaCtrlBackPressed();
		}
	}
	
	@Override
	public void Trigger(int iType, int iValue) {
		if (iType == iIdAutoHideTmr) {
			// The timer is stopped first so it does not fire again; the later hide() calls
			// StopAutoHideTmr too, which then finds the status already stopped and does nothing.
			StopAutoHideTmr();
			if (ivCurPlayingType.getVisibility() == View.INVISIBLE) {
				// hide is posted through runOnUiThread so the dialog's window is changed on the UI
				// thread whatever thread delivers Trigger.
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_This.hide();
					}
				});
			}
		}
	}

	/**
	 * Restarts the countdown from the beginning, but only if it is running; a stopped timer, such
	 * as while a control is pressed, stays stopped.
	 */
	public void ResetAutoHideTmr() {
		if (iAutoHideTmrStatus == TMRSTATUS_START) {
			StopAutoHideTmr();
			StartAutoHideTmr();
		}
	}
	
	public void StartAutoHideTmr() {
		// The null checks let this be called before onCreate has built the timer and views; the
		// visibility check keeps the overlay up while ivCurPlayingType shows.
		if (iAutoHideTmrStatus != TMRSTATUS_START && m_AutoHideTimer != null && ivCurPlayingType != null
				&& ivCurPlayingType.getVisibility() == View.INVISIBLE) {
			m_AutoHideTimer.StartTimer();
			iAutoHideTmrStatus = TMRSTATUS_START;
		}

	}
	
	public void StopAutoHideTmr() {
		// Stopping needs no visibility check, so the timer can be halted even after
		// ivCurPlayingType has become visible.
		if (iAutoHideTmrStatus != TMRSTATUS_STOP && m_AutoHideTimer != null) {
			m_AutoHideTimer.StopTimer();
			iAutoHideTmrStatus = TMRSTATUS_STOP;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Skips all timer handling until onCreate has set up the views and the timer.
		if (ivCurPlayingType != null && m_AutoHideTimer != null) {
			// For example, pressing and releasing a seek bar stops the timer on DOWN and starts a
			// fresh countdown on UP, so the overlay hides one full period after the last release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				StopAutoHideTmr();
				// DOWN is consumed only on the top and bottom layouts, which take no touches of
				// their own, so their UP comes here too; the seek bars, the gallery and the
				// spinners handle it themselves. The spinners' UP does not restart the timer; it
				// stays stopped while a dropdown may be open.
				if (v == layoutTop || v == layoutBottom) return true;
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v != spinrDmr && v != spinrGallery) StartAutoHideTmr();
			}
		}
		// Apart from DOWN on the two bars, returning false lets each view carry on with its own
		// touch handling, such as dragging a seek bar or opening a spinner.
		return false;
	}

}
