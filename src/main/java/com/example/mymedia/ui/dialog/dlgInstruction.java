/*
 * Shows a full-screen instruction overlay with four text labels placed at fixed fractions of the
 * display size, and one button that hides it. The constructor reads the display metrics and
 * subtracts the status bar height. onCreate turns those pixel sizes into left and top margins and
 * widths, with one set of fractions for normal-size screens and another for all other sizes. The
 * context passed in must be an Activity, since it is cast to one.
 */
package com.example.mymedia.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.mymedia.R;
import com.teltario.sbinlibs.button.repeateTextButton;
import com.example.mymedia.globalFunction.GlobalFunction;

public class dlgInstruction extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
	private dlgInstruction m_This = null;
    private Activity m_Activity =null;
    private DisplayMetrics dm = new DisplayMetrics();
    private TextView 		tvDeviceMenu = null;
    private TextView 		tvDeviceLan = null;
    private TextView 		tvPlayto = null;
    private TextView 		tvLogin = null;
    private repeateTextButton 	btnOk = null;
    
    /**
     * Usable width and height in pixels, taken once at construction and not recomputed later; the
     * height excludes the status bar when the platform defines that dimension.
     */
    private int iWidthDlg = 0;
    private int iHeightDlg = 0;
    

    public dlgInstruction (Context context, int theme) {
        super(context, theme);
        m_This = this;
        m_Activity =(Activity) context;
    	
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        
        iWidthDlg = dm.widthPixels;
        iHeightDlg = dm.heightPixels;
        // Looks up the platform's status bar height by name; getIdentifier returns 0 when no such
        // dimension exists, and the height then stays the full display height.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
        	iHeightDlg -= context.getResources().getDimensionPixelSize(resourceId);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_instruction);
        // The window must fill the screen for the margin fractions below to line up with the
        // display size they were computed from.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        
        int iLeftTvDeviceMenu;
        int iTopTvDeviceMenu;
        int iWidthTvDeviceMenu;

        int iLeftTvDeviceLan;
        int iTopTvDeviceLan;
        int iWidthTvDeviceLan;

        int iLeftTvPlayto;
        int iTopTvPlayto;
        int iWidthTvPlayto;

        int iLeftTvLogin;
        int iTopTvLogin;
        int iWidthTvLogin;
        
        // Each label gets left and top margins and a width as fractions of the dialog size, and
        // the cast to int truncates them. For example, take a 1080 by 1920 display with a 72-pixel
        // status bar, so the height is 1848. On a normal-size screen the device menu label then
        // gets left 324, top 242 (0.131 times 1848 is 242.088) and width 301.
        if (GlobalFunction.getInstance().GetScreenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
        	iLeftTvDeviceMenu = (int)(0.3 * iWidthDlg);
        	iTopTvDeviceMenu = (int)(0.131 * iHeightDlg);
        	iWidthTvDeviceMenu = (int)(0.279 * iWidthDlg);
        	
        	iLeftTvDeviceLan = (int)(0.267 * iWidthDlg);
        	iTopTvDeviceLan = (int)(0.43 * iHeightDlg);
        	iWidthTvDeviceLan = (int)(0.365 * iWidthDlg);
        	
        	iLeftTvPlayto = (int)(0.542 * iWidthDlg);
        	iTopTvPlayto = (int)(0.33 * iHeightDlg);
        	iWidthTvPlayto = (int)(0.365 * iWidthDlg);
        	
        	iLeftTvLogin = (int)(0.02 * iWidthDlg);
        	iTopTvLogin = (int)(0.75 * iHeightDlg);
        	iWidthTvLogin = (int)(0.42 * iWidthDlg);
        }
        else {
        	iLeftTvDeviceMenu = (int)(0.293 * iWidthDlg);
        	iTopTvDeviceMenu = (int)(0.14 * iHeightDlg);
        	iWidthTvDeviceMenu = (int)(0.293 * iWidthDlg);
        	
        	iLeftTvDeviceLan = (int)(0.146 * iWidthDlg);
        	iTopTvDeviceLan = (int)(0.31 * iHeightDlg);
        	iWidthTvDeviceLan = (int)(0.322 * iWidthDlg);
        	
        	iLeftTvPlayto = (int)(0.586 * iWidthDlg);
        	iTopTvPlayto = (int)(0.293 * iHeightDlg);
        	iWidthTvPlayto = (int)(0.322 * iWidthDlg);
        	
        	iLeftTvLogin = (int)(0.25 * iWidthDlg);
        	iTopTvLogin = (int)(0.55 * iHeightDlg);
        	iWidthTvLogin = (int)(0.36 * iWidthDlg);
        }
        
        tvDeviceMenu = (TextView) findViewById(R.id.instruction_tvDeviceMenu);
        // The cast needs the label's parent in the layout to be a RelativeLayout; the same
        // parameters object is changed and set back so the new margins take effect.
        RelativeLayout.LayoutParams layoutParam = (android.widget.RelativeLayout.LayoutParams)tvDeviceMenu.getLayoutParams();
        layoutParam.leftMargin = iLeftTvDeviceMenu;
        layoutParam.topMargin = iTopTvDeviceMenu;
        layoutParam.width = iWidthTvDeviceMenu;
        tvDeviceMenu.setLayoutParams(layoutParam);
        tvDeviceMenu.setVisibility(View.VISIBLE);
        
        tvDeviceLan = (TextView) findViewById(R.id.instruction_tvDeviceLan);
        layoutParam = (android.widget.RelativeLayout.LayoutParams)tvDeviceLan.getLayoutParams();
        layoutParam.leftMargin = iLeftTvDeviceLan;
        layoutParam.topMargin = iTopTvDeviceLan;
        layoutParam.width = iWidthTvDeviceLan;
        tvDeviceLan.setLayoutParams(layoutParam);
        tvDeviceLan.setVisibility(View.VISIBLE);
        
        tvPlayto = (TextView) findViewById(R.id.instruction_tvPlayto);
        layoutParam = (android.widget.RelativeLayout.LayoutParams)tvPlayto.getLayoutParams();
        layoutParam.leftMargin = iLeftTvPlayto;
        layoutParam.topMargin = iTopTvPlayto;
        layoutParam.width = iWidthTvPlayto;
        tvPlayto.setLayoutParams(layoutParam);
        tvPlayto.setVisibility(View.VISIBLE);
        
        tvLogin = (TextView) findViewById(R.id.instruction_tvLogin);
        layoutParam = (android.widget.RelativeLayout.LayoutParams)tvLogin.getLayoutParams();
        layoutParam.leftMargin = iLeftTvLogin;
        layoutParam.topMargin = iTopTvLogin;
        layoutParam.width = iWidthTvLogin;
        tvLogin.setLayoutParams(layoutParam);
        tvLogin.setVisibility(View.VISIBLE);
        
        // Only this button is given this dialog as click listener, so onClick reacts to it alone.
        btnOk = (repeateTextButton) findViewById(R.id.instruction_btnOk);
        btnOk.setOnClickListener(this);
    }
    
    @Override
	public void onClick(View v) {
        if (v == btnOk) {
        	// Hides rather than dismisses, so the dialog and its placed labels stay alive and can
        	// be shown again with show().
        	hide();
        }
	}
    public void show() {
    	super.show();
    }
    
    public void hide() {
    	super.hide();
    }

    @Override
	public void onShow(DialogInterface dialog) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
    
    
}
