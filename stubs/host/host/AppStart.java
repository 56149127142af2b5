package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.mymedia.MainActivity;
import com.teltario.mymedia.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

// The start (stubs/start.sh): the app launched as a phone's launcher does, in Robolectric on the stand-in LAN.
// After a wait it prints what the screen shows and writes a screenshot to target/start-<screen>.png.
// Not a test: surefire runs it only when named (-Dtest=AppStart).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		String strScreen = System.getProperty("mymedia.screen", "normal");
		RuntimeEnvironment.setQualifiers(strScreen + "-port");
		Host.SetupPhone();
		Activity act = Host.Launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Host.Run(Long.getLong("mymedia.wait", 15000));
		act = Host.GetCurActivity();

		System.out.println("== MyMedia on a " + strScreen + " screen: " + act.getClass().getSimpleName());
		System.out.println(Describe(act));
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (dlg != null && dlg.isShowing())
			System.out.println("Dialog: " + Texts(dlg.getWindow().getDecorView()));

		View root = act.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/start-" + strScreen + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	// What the main screen shows: the device groups, the tabs, the media list, the renderers and the now-playing bar.
	public static String Describe(Activity act)
	{
		StringBuilder sb = new StringBuilder();
		ExpandableListView elv = (ExpandableListView)act.findViewById(R.id.slidemenu_elvDms);
		ExpandableListAdapter elvAdapter = elv.getExpandableListAdapter();
		for (int g = 0; g < elvAdapter.getGroupCount(); g++)
		{
			sb.append("Group ").append(Texts(elvAdapter.getGroupView(g, true, null, elv))).append('\n');
			for (int c = 0; c < elvAdapter.getChildrenCount(g); c++)
				sb.append("    ").append(Texts(elvAdapter.getChildView(g, c, false, null, elv))).append('\n');
		}
		RadioGroup tabs = (RadioGroup)act.findViewById(R.id.mainarea_radiogTab);
		RadioButton tab = (RadioButton)act.findViewById(tabs.getCheckedRadioButtonId());
		sb.append("Tab: ").append(tab == null ? "(none)" : tab.getText()).append('\n');
		sb.append("Server: ").append(Texts(act.findViewById(R.id.mainarea_tvDevName)))
			.append("  Path: ").append(Texts(act.findViewById(R.id.mainarea_tvCurPath))).append('\n');
		View list = act.findViewById(R.id.mainarea_lvMedia);
		sb.append("Media:\n").append(Rows((AdapterView<?>)(list.getVisibility() == View.VISIBLE ? list : act.findViewById(R.id.mainarea_gridMedia))));
		sb.append("Renderers:\n").append(Rows((AdapterView<?>)act.findViewById(R.id.mainarea_spinrDmr)));
		sb.append("Now playing: ").append(Texts(act.findViewById(R.id.mainarea_tvPlayingTitle))).append(" | ")
			.append(Texts(act.findViewById(R.id.mainarea_tvPlayingDuration))).append(" | ")
			.append(Texts(act.findViewById(R.id.mainarea_tvPlayingDeviceName))).append('\n');
		return sb.toString();
	}

	private static String Rows(AdapterView<?> view)
	{
		StringBuilder sb = new StringBuilder();
		Adapter adapter = view.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			sb.append("    ").append(Texts(adapter.getView(i, null, view))).append('\n');
		return sb.toString();
	}

	// The texts of the visible text views in view's tree, joined with " | ".
	public static String Texts(View view)
	{
		StringBuilder sb = new StringBuilder();
		AppendTexts(view, sb);
		return sb.toString();
	}

	private static void AppendTexts(View view, StringBuilder sb)
	{
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView)view).getText().length() > 0)
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView)view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				AppendTexts(((ViewGroup)view).getChildAt(i), sb);
	}
}
