/*
 * Checks, under Robolectric, that each layout in LAYOUTS inflates under its theme and holds every
 * listed id as a view of the expected class. Where a row asks for it, the view's parent must also
 * be of a given class. The phone and tablet tests both run checkLayouts, which first asserts the
 * screen-size bits of the configuration so a missing qualifier fails at once instead of testing
 * the same resources twice. The third test loads every entry of BITMAPS, COLOURS and SELECTORS and
 * checks that it draws something visible and that each selector changes colour when pressed.
 * Classes given as strings are loaded by name through type() only when a row is checked.
 */
package com.teltario.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.example.mymedia.ui.slidemenu.SlideMenu;
import com.example.mymedia.ui.spinner.mySpinner;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout the code inflates holds the views the code looks up, of the classes it casts them to
 * (and in the parents its layout-parameter casts need), on a phone and on a tablet; the art the code
 * names draws.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/**
	 * Fully qualified class names that type() loads with Class.forName; a wrong name ends the test
	 * with ClassNotFoundException rather than with an assertion message naming the view.
	 */
	private static final String RADIO = "com.teltario.sbinlibs.compound_control.TextRadioButton";
	private static final String REPEATE = "com.teltario.sbinlibs.button.repeateTextButton";
	private static final String HLIST = "it.sephiroth.android.library.widget.HListView";

	/** layout, theme, then {id, class the code casts it to, class of the parent its params need or null}... */
	private static final Object[][] LAYOUTS = {
		{ R.layout.activity_main, R.style.AppTheme,
			R.id.layoutMain, RelativeLayout.class, FrameLayout.class,
			R.id.layoutTitleBar, RelativeLayout.class, null },
		{ R.layout.activity_slide_menu, R.style.AppTheme,
			R.id.layoutSlideMenuMain, LinearLayout.class, LinearLayout.class,
			R.id.layoutSlideMenu, RelativeLayout.class, null,
			R.id.layoutMainArea, RelativeLayout.class, LinearLayout.class,
			R.id.slidemenu_elvDms, ExpandableListView.class, null,
			R.id.mainarea_ivBgDown, ImageView.class, null,
			R.id.mainarea_btnMenu, ImageButton.class, null,
			R.id.mainarea_tvDevTitle, TextView.class, null,
			R.id.mainarea_tvDevName, TextView.class, null,
			R.id.mainarea_radiogTab, RadioGroup.class, null,
			R.id.mainarea_radioMusic, RADIO, RadioGroup.class,
			R.id.mainarea_radioVideo, RADIO, RadioGroup.class,
			R.id.mainarea_radioPhoto, RADIO, RadioGroup.class,
			R.id.mainarea_btnBack, ImageButton.class, null,
			R.id.mainarea_btnModeSwitch, ImageButton.class, null,
			R.id.mainarea_spinrDmr, Spinner.class, null,
			R.id.mainarea_tvCurPath, TextView.class, null,
			R.id.mainarea_gridMedia, GridView.class, null,
			R.id.mainarea_lvMedia, ListView.class, null,
			R.id.mainarea_ivPlayingIconLocal, ImageView.class, null,
			R.id.mainarea_ivPlayingIconRemote, ImageView.class, null,
			R.id.mainarea_ivPlayingArrow, ImageView.class, null,
			R.id.mainarea_tvPlayingTitle, TextView.class, null,
			R.id.mainarea_tvPlayingDuration, TextView.class, null,
			R.id.mainarea_tvPlayingDeviceName, TextView.class, null },
		{ R.layout.elistitem_group_dms, R.style.AppTheme,
			R.id.elvg_ivExpandStatus, ImageView.class, null,
			R.id.elvg_btnRefresh, ImageButton.class, null,
			R.id.elvg_tvGroupTitle, TextView.class, null },
		{ R.layout.elistitem_item_dms, R.style.AppTheme,
			R.id.elvi_ivDeviceType, ImageView.class, null,
			R.id.elvi_ivDeviceStatus, ImageView.class, null,
			R.id.elvi_ivBottomLine, ImageView.class, null,
			R.id.elvi_tvDeviceTitle, TextView.class, null,
			R.id.elvi_btnReserved, ImageButton.class, null },
		{ R.layout.grid_item_media, R.style.AppTheme,
			R.id.mainareagrid_ivImage, ImageView.class, null,
			R.id.mainareagrid_tvName, TextView.class, null,
			R.id.mainareagrid_tvTime, TextView.class, null },
		{ R.layout.gallery_item_media, R.style.DialogMediaCtrl,
			R.id.mainareagrid_ivImage, ImageView.class, null,
			R.id.mainareagrid_tvName, TextView.class, null,
			R.id.mainareagrid_tvTime, TextView.class, null },
		{ R.layout.list_item_media, R.style.AppTheme,
			R.id.mainarealist_ivPlaying, ImageView.class, null,
			R.id.mainarealist_ivImage, ImageView.class, null,
			R.id.mainarealist_tvTitle, TextView.class, null,
			R.id.mainarealist_tvArtist, TextView.class, null,
			R.id.mainarealist_tvSplash, TextView.class, null,
			R.id.mainarealist_tvAlbum, TextView.class, null,
			R.id.mainarealist_tvDuration, TextView.class, null,
			R.id.mainarealist_tvDate, TextView.class, null },
		{ R.layout.spinner_item, R.style.AppTheme,
			R.id.spinneritem_tvTitle, TextView.class, null,
			R.id.spinneritem_ivLineTop, ImageView.class, null,
			R.id.spinneritem_ivLineBottom, ImageView.class, null },
		{ R.layout.spinner_item_gallery, R.style.DialogMediaCtrl,
			R.id.spinneritem_tvTitle, TextView.class, null,
			R.id.spinneritem_ivLineTop, ImageView.class, null,
			R.id.spinneritem_ivLineBottom, ImageView.class, null,
			R.id.spinneritem_ivPlaying, ImageView.class, null,
			R.id.spinneritem_ivIcon, ImageView.class, null },
		{ R.layout.activity_playback, R.style.AppTheme,
			R.id.playback_activityMain, RelativeLayout.class, null,
			R.id.playback_sviewPlayback, SurfaceView.class, RelativeLayout.class,
			R.id.playback_ivPlayback, ImageView.class, null },
		{ R.layout.dlg_mediactrl, R.style.DialogMediaCtrl,
			R.id.playback_layoutTop, RelativeLayout.class, null,
			R.id.playback_layoutMiddle, RelativeLayout.class, null,
			R.id.playback_layoutBottom, RelativeLayout.class, RelativeLayout.class,
			R.id.playback_ivBgDown, ImageView.class, null,
			R.id.playback_ivPlaylistIcon, ImageView.class, null,
			R.id.playback_ivPlayingIconRemote, ImageView.class, null,
			R.id.playback_ivCurPlayingType, ImageView.class, null,
			R.id.playback_btnPlay, ImageButton.class, null,
			R.id.playback_btnPause, ImageButton.class, null,
			R.id.playback_btnStop, ImageButton.class, null,
			R.id.playback_btnNext, ImageButton.class, null,
			R.id.playback_btnPrevious, ImageButton.class, null,
			R.id.playback_btnRepeateMode, ImageButton.class, null,
			R.id.playback_btnMute, ImageButton.class, RelativeLayout.class,
			R.id.playback_btnFullScreen, ImageButton.class, null,
			R.id.playback_sbarSeek, SeekBar.class, null,
			R.id.playback_sbarVolume, SeekBar.class, null,
			R.id.playback_tvDuration, TextView.class, RelativeLayout.class,
			R.id.playback_tvProgress, TextView.class, null,
			R.id.playback_tvPlayingDeviceName, TextView.class, null,
			R.id.playback_tvCurPlayingTitle, TextView.class, null,
			R.id.playback_tvCurPlayingDuration, TextView.class, null,
			R.id.playback_spinrDmr, mySpinner.class, null,
			R.id.playback_spinrGallery, Spinner.class, null,
			R.id.playback_listviewGallery, HLIST, null },
		{ R.layout.dlg_instruction, R.style.DialogInstruction,
			R.id.instruction_tvDeviceMenu, TextView.class, RelativeLayout.class,
			R.id.instruction_tvDeviceLan, TextView.class, RelativeLayout.class,
			R.id.instruction_tvPlayto, TextView.class, RelativeLayout.class,
			R.id.instruction_tvLogin, TextView.class, RelativeLayout.class,
			R.id.instruction_btnOk, REPEATE, null },
	};

	/** Drawn from bitmaps (BitmapFactory.decodeResource in TnAdapterMediaBase). */
	private static final int[] BITMAPS = {
		R.drawable.list_icon_folder, R.drawable.list_icon_music, R.drawable.list_icon_photo,
		R.drawable.list_icon_video, R.drawable.list_icon_playing,
		R.drawable.tn_icon_folder_n, R.drawable.tn_icon_music_n, R.drawable.tn_icon_photo_n,
		R.drawable.tn_icon_video_n, R.drawable.tn_icon_playing,
		R.drawable.tn_icon_small_folder_n, R.drawable.tn_icon_small_music_n, R.drawable.tn_icon_small_photo_n,
		R.drawable.tn_icon_small_video_n, R.drawable.tn_icon_small_playing };

	/** Set with setImageResource / setBackgroundResource, or read with getColor. */
	private static final int[] COLOURS = {
		R.drawable.list_line, R.drawable.mainarea_border,
		R.drawable.slidemenu_elv_group_expand, R.drawable.slidemenu_elv_group_nonexpand,
		R.drawable.slidemenu_elv_item_bg_n, R.drawable.slidemenu_elv_item_bg_o,
		R.drawable.slidemenu_elv_item_icon, R.drawable.slidemenu_elv_item_icon_focus,
		R.drawable.slidemenu_elv_item_login, R.drawable.slidemenu_elv_item_offline,
		R.drawable.slidemenu_elv_item_online, R.drawable.slidemenu_elv_item_protrait,
		R.drawable.playback_bg_down, R.drawable.playback_bg_down_photo,
		R.drawable.playback_image_music, R.drawable.playback_image_photo, R.drawable.playback_image_video,
		R.drawable.global_text_color, R.drawable.global_text_color_tab_d, R.drawable.sidemenu_text_color_group };

	/** Button backgrounds (setBackgroundResource(R.color...)): colour state lists. */
	private static final int[] SELECTORS = {
		R.color.mainarea_btn_tnmode_selector, R.color.mainarea_btn_listmode_selector,
		R.color.elv_btn_logout_selector, R.color.playback_btn_repeate_all_selector,
		R.color.playback_btn_repeate_one_selector, R.color.playback_btn_repeate_order_selector,
		R.color.playback_btn_screen_full_selector, R.color.playback_btn_screen_original_selector,
		R.color.playback_btn_shuffle_selector, R.color.playback_btn_volume_l3_selector,
		R.color.playback_btn_volume_mute_selector };

	/**
	 * Runs with Robolectric's default configuration, which checkLayouts asserts is a normal-size
	 * screen before it inflates anything.
	 */
	@Test
	public void layoutsInflateOnAPhone() throws Exception {
		checkLayouts(Configuration.SCREENLAYOUT_SIZE_NORMAL);
	}

	/**
	 * The "large" qualifier makes resource lookup prefer resources qualified for large screens, so
	 * the same table is checked against the tablet variants; checkLayouts asserts the size really
	 * is LARGE.
	 */
	@Test
	@Config(qualifiers = "large")
	public void layoutsInflateOnATablet() throws Exception {
		checkLayouts(Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	/**
	 * Checks the bitmaps, colour drawables and colour state lists in the three tables, and the two
	 * fully transparent resources.
	 */
	@Test
	public void placeholderArtDraws() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (int id : BITMAPS) {
			// decodeResource returns null for a resource that cannot be decoded as an image, so an
			// XML or missing image fails here rather than as an empty bitmap.
			Bitmap bmp = BitmapFactory.decodeResource(res, id);
			// The resource entry name is the assertion message, so a failure names the art that
			// did not draw.
			assertTrue(res.getResourceEntryName(id), bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0);
		}
		for (int id : COLOURS) {
			// Each id must resolve to a plain ColorDrawable, which is what setImageResource or
			// setBackgroundResource then shows.
			assertTrue(res.getResourceEntryName(id), res.getDrawable(id, null) instanceof ColorDrawable);
			// The unsigned shift leaves only the alpha byte, for example 0x80FF0000 >>> 24 = 0x80
			// = 128, so the check fails only for a colour with zero alpha, which would draw
			// nothing.
			assertNotEquals(res.getResourceEntryName(id), 0, res.getColor(id, null) >>> 24);
		}
		// The pressed set also holds state_enabled, so a selector item that requires both enabled
		// and pressed still matches; getColorForState returns the first item whose states are all
		// present.
		int[] pressed = { android.R.attr.state_enabled, android.R.attr.state_pressed };
		int[] normal = { android.R.attr.state_enabled };
		for (int id : SELECTORS) {
			assertTrue(res.getResourceEntryName(id), res.getDrawable(id, null) instanceof ColorStateListDrawable);
			ColorStateList states = res.getColorStateList(id, null);
			// Pressed and normal colours must differ so a press gives visible feedback; 0 is the
			// colour returned when no item matches either set.
			assertNotEquals(res.getResourceEntryName(id), states.getColorForState(pressed, 0), states.getColorForState(normal, 0));
			// The normal colour needs non-zero alpha; this also catches a selector where no item
			// matched and the default 0 came back.
			assertNotEquals(res.getResourceEntryName(id), 0, states.getColorForState(normal, 0) >>> 24);
		}
		// The transparent colour must be exactly 0, with both alpha and colour bits empty.
		assertEquals(0, res.getColor(R.color.transparent, null));
		// The cast throws, and so fails the test, if mainarea_transparent is not a ColorDrawable;
		// its alpha must be 0.
		assertEquals(0, ((ColorDrawable) res.getDrawable(R.drawable.mainarea_transparent, null)).getAlpha());
	}

	/**
	 * Inflates every row of LAYOUTS and checks each id, class and parent entry; iScreenSize is the
	 * Configuration size constant the running test expects.
	 */
	private void checkLayouts(int iScreenSize) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The mask keeps only the size bits of screenLayout, so, for example, a large screen gives
		// SCREENLAYOUT_SIZE_LARGE whatever the other layout bits say.
		assertEquals(iScreenSize, app.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		for (Object[] row : LAYOUTS) {
			int layout = (Integer) row[0];
			// Wrapping the application in the row's theme lets ?attr references and themed styles
			// in the layout resolve the way they do inside the activity or dialog that uses that
			// theme.
			Context context = new ContextThemeWrapper(app, (Integer) row[1]);
			ViewGroup host;
			// The slide-menu layout is checked inside a SlideMenu, so findViewById searches the
			// tree it built and the parent checks see the parents it gives.
			if (layout == R.layout.activity_slide_menu) {
				// SlideMenu inflates it into itself and casts the layout params
				SlideMenu slideMenu = new SlideMenu(context);
				slideMenu.setContentView(layout);
				host = slideMenu;
			} else {
				// Every other layout is attached to a FrameLayout, like an activity's content
				// frame, which is why activity_main's root expects a FrameLayout parent.
				host = new FrameLayout(context);
				// Passing the host with attachToRoot true makes the inflater build the root's
				// layout params for a FrameLayout, so the parent-class checks match what the app
				// sees.
				LayoutInflater.from(context).inflate(layout, host, true);
			}
			// The layout's entry name starts each failure message, so a failing row is named in
			// the output.
			String name = app.getResources().getResourceEntryName(layout);
			// After the layout and theme, each row holds triples of id, view class and parent
			// class; for activity_main, i takes 2 and 5 and the loop stops at 8, the row's length.
			for (int i = 2; i < row.length; i += 3) {
				View view = host.findViewById((Integer) row[i]);
				String where = name + "/" + app.getResources().getResourceEntryName((Integer) row[i]);
				assertNotNull(where, view);
				// type() resolves string entries, and isInstance accepts subclasses, just as the
				// app's cast would.
				assertTrue(where + " is " + view.getClass(), type(row[i + 1]).isInstance(view));
				// A null third entry means only the view's own class matters; otherwise the direct
				// parent must be of the given class.
				if (row[i + 2] != null) {
					assertTrue(where + " in " + view.getParent().getClass(), type(row[i + 2]).isInstance(view.getParent()));
				}
			}
		}
	}

	/**
	 * Returns a Class entry unchanged and loads a String entry by name; any other entry type would
	 * fail the cast.
	 */
	private static Class<?> type(Object o) throws ClassNotFoundException {
		return o instanceof Class ? (Class<?>) o : Class.forName((String) o);
	}
}
