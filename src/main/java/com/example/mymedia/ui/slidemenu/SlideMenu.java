/*
 * Horizontal container whose inflated content is a menu panel followed by the main area, laid out
 * wider than the screen and revealed by scrolling. A scroll x of 0 shows the menu, and a scroll x
 * equal to the menu width hides it. open and close start a Scroller animation, and computeScroll
 * calls scrollTo on each frame until the animation finishes. setContentView must run before
 * toggle, since it looks up the panels the other methods use.
 */
package com.example.mymedia.ui.slidemenu;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.teltario.mymedia.R;

public class SlideMenu extends LinearLayout 
{
	////////////
	// Global
	private DisplayMetrics	dm 					= new DisplayMetrics();
	private LinearLayout 	layoutSlideMenuMain = null;
	private RelativeLayout 	layoutMainArea 		= null;
	private RelativeLayout 	layoutSlideMenu 	= null;
	private Scroller 		scrollSlideMenu 	= null;
	private int 			iDuration			= 180;
	private int				iStatusBarHeight	= 0;
	
	public SlideMenu(Context context) 
	{
		super(context);
		
		// Get display metrics
		WindowManager wm = (WindowManager)getContext().getSystemService( Context.WINDOW_SERVICE );
		wm.getDefaultDisplay().getMetrics( dm );
		
		// Create scroller
		scrollSlideMenu = new Scroller( context , new DecelerateInterpolator(0.9f) );
		
		
		// Get the height of the status bar   
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId > 0)
		{
			iStatusBarHeight = getResources().getDimensionPixelSize( resourceId );
		}		
	}
	
	public View setContentView( int iLayoutId )
	{
		View view = ( (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) ).inflate( iLayoutId , this );
		
		// Get layout views
		layoutSlideMenuMain = (LinearLayout)findViewById( R.id.layoutSlideMenuMain );
		LinearLayout.LayoutParams lparamSlideMenuMain = (LinearLayout.LayoutParams)layoutSlideMenuMain.getLayoutParams();
		// The outer layout is the screen width plus the menu width so both panels fit side by
		// side; for example, a 1080 px screen with a 300 px menu gives 1380 px.
		lparamSlideMenuMain.width = (int)getResources().getDimension( R.dimen.sidemenu_width ) + dm.widthPixels;
		layoutSlideMenuMain.setLayoutParams( lparamSlideMenuMain );
		
		layoutSlideMenu = (RelativeLayout)findViewById( R.id.layoutSlideMenu );
		
		layoutMainArea  = (RelativeLayout)findViewById( R.id.layoutMainArea );
		
		// Calculate and change main area width
		int iMainAreaWidth = dm.widthPixels - (int)getResources().getDimension( R.dimen.sidemenu_width );
		// While the menu shows, the main area is narrowed to the remaining width, 780 px in that
		// example, so it is not pushed off screen.
		ChangeMainAreaWidth( iMainAreaWidth );
		
		return view;
	}
	
	public void toggle()
	{
		// During an animation the scroll is neither 0 nor the menu width, so toggle does nothing.
		if( isClosed() ){
			open();
		} else if( isOpened() ){
			close();
		}
	}
	
	public boolean isOpened(){
		return getScrollX() == 0;
	}
	
	public boolean isClosed(){
		return getScrollX() == (layoutSlideMenu.getWidth());
	}
	
	protected void close()
	{
		// The main area is widened before scrolling so that it fills the screen once the menu
		// slides out.
		ChangeMainAreaWidth( dm.widthPixels );
		
		// Get the width of Slide Menu
		int iSlideMenuWidth = layoutSlideMenu.getWidth();
		int iCurX = getScrollX();
		// Moves by plus the menu width, which ends at the closed position when started from 0.
		scrollSlideMenu.startScroll( iCurX , 0 , iSlideMenuWidth , 0 , iDuration );
		invalidate();
	}
	
	protected void open()
	{
		// Get the width of Slide Menu
		int iSlideMenuWidth = layoutSlideMenu.getWidth();
		int iCurX = getScrollX();
		scrollSlideMenu.startScroll( iCurX , 0 , iSlideMenuWidth * -1 , 0 , iDuration );
		invalidate();
	}

	@Override
	public void computeScroll() 
	{
		// Calling this function tells the View to continue running the scroll/offset animation every frame
		if( scrollSlideMenu.computeScrollOffset() )
		{
			int iX = scrollSlideMenu.getCurrX();
			int iY = scrollSlideMenu.getCurrY();
			
			// The main area is narrowed again only when the animation reaches 0, the open
			// position.
			if (iX == 0) {
				int iMainAreaWidth = dm.widthPixels - (int)getResources().getDimension( R.dimen.sidemenu_width );
				ChangeMainAreaWidth( iMainAreaWidth );
			}
			
			// We pass in the SlideMenu absolute coordinates:
			scrollTo( iX, iY );
			
			// Explicitly request that the containing view hierarchy be redrawn 
			invalidate();
		}
	}
	
	protected void ChangeMainAreaWidth( int iWidth )
	{
		LinearLayout.LayoutParams lparamMainArea = (LinearLayout.LayoutParams)layoutMainArea.getLayoutParams();
		lparamMainArea.width = iWidth;
		layoutMainArea.setLayoutParams( lparamMainArea );		
	}
}
