/*
 * The start: stands in for the phone's screen and the user's finger, under Robolectric.
 *   mvn -q test -Dtest=Start [-Dactivity=BrowseAudioFileActivity] [-Dbrowse=1] [-Dmounted=false] [-Dtap=2,0,back]
 * Starts the activity named (default: the manifest's launcher) on the files under /sdcard, with
 * the media library answered by MediaProvider, and prints the screen: the title, then each row's
 * texts or the error view's text. Each tap names a row position, or "back" for the Back key; the
 * screen is printed after each, and the result code with its extras once the activity finishes.
 */
package hector.zhao.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hector.zhao.mp3trimmer.R;

import java.io.File;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		String name = System.getProperty("activity", "");
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = name.isEmpty() ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent().setClassName(context, "hector.zhao.mp3trimmer." + name);
		if ("1".equals(System.getProperty("browse")))
			intent.putExtra("Browse", 1);
		Activity activity = start(intent, !"false".equals(System.getProperty("mounted"))).get();
		System.out.println(screen(activity));
		for (String tap : System.getProperty("tap", "").split(",")) {
			if (tap.isEmpty() || activity.isFinishing())
				continue;
			tap(activity, tap.trim());
			System.out.println("tap " + tap + "\n" + (activity.isFinishing() ? result(activity) : screen(activity)));
		}
	}

	public static ActivityController<? extends Activity> start(Intent intent, boolean mounted) throws Exception {
		new File("/sdcard").mkdirs();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		settle(controller.get());
		return controller;
	}

	/** Runs the UI thread until no dialog shows and the screen stays the same. */
	public static void settle(Activity activity) throws InterruptedException {
		String last = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			String now = screen(activity);
			if ((dialog == null || !dialog.isShowing()) && now.equals(last))
				return;
			last = now;
		}
	}

	public static String screen(Activity activity) {
		String screen = "title: " + activity.getTitle();
		if (activity.findViewById(R.id.error).getVisibility() == View.VISIBLE)
			return screen + "\nerror: " + ((TextView) activity.findViewById(R.id.err_text)).getText();
		ListView list = (ListView) activity.findViewById(R.id.listFileView);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			screen += "\n" + i + ": " + texts(list.getAdapter().getView(i, null, list));
		return screen;
	}

	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			texts += texts.isEmpty() || text.isEmpty() ? text : " | " + text;
		}
		return texts;
	}

	/** Taps the row at a position, or presses the Back key for "back". */
	public static void tap(Activity activity, String what) throws InterruptedException {
		if (what.equals("back")) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			ListView list = (ListView) activity.findViewById(R.id.listFileView);
			int position = Integer.parseInt(what);
			list.performItemClick(list.getAdapter().getView(position, null, list), position,
					list.getAdapter().getItemId(position));
		}
		settle(activity);
	}

	public static String result(Activity activity) {
		int code = shadowOf(activity).getResultCode();
		String result = "result: " + (code == Activity.RESULT_OK ? "RESULT_OK" : String.valueOf(code));
		Intent data = shadowOf(activity).getResultIntent();
		Bundle extras = data == null ? null : data.getExtras();
		for (String key : extras == null ? new TreeSet<String>() : new TreeSet<String>(extras.keySet()))
			result += "\n" + key + " = " + extras.get(key);
		return result;
	}
}
