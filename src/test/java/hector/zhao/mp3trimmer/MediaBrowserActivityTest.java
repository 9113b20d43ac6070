/*
 * Exercises the library-backed folder browser against MediaProvider's scan of /sdcard. The tests
 * tap rows, press Back, run the lifecycle and switch storage off. They then read back the title,
 * rows, icons and result extras through Start.
 */
package hector.zhao.mp3trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import hector.zhao.SdCard;
import hector.zhao.stubs.Start;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserActivityTest {
	private File dir;

	@Before
	public void makeFolder() throws Exception {
		dir = SdCard.folder("mp3trimmer-media-test");
		SdCard.mp3(dir, "Rock/loud.mp3", "Loud", "Band", "Live");
		SdCard.mp3(dir, "quiet.mp3", null, null, null);
		// Empty holds no mp3, so the expected listing gives it no row.
		SdCard.mp3(dir, "Empty/readme.txt", null, null, null);
	}

	@After
	public void removeFolder() {
		SdCard.remove(dir);
	}

	private static ActivityController<? extends Activity> start(boolean mounted) throws Exception {
		// mounted sets the storage state that the activity sees at start; false leads to the no-SD
		// view.
		return Start.start(new Intent(RuntimeEnvironment.getApplication(), MediaBrowserActivity.class), mounted);
	}

	private Activity openTestFolder(ActivityController<? extends Activity> controller) throws Exception {
		Activity activity = controller.get();
		Start.tap(activity, SdCard.row(activity, dir.getName()));
		return activity;
	}

	@Test
	public void walksTheLibraryAsFoldersAndReturnsThePickedMp3() throws Exception {
		Activity activity = openTestFolder(start(true));
		// Titles here carry no trailing slash, unlike the plain folder picker.
		assertEquals("title: " + dir.getPath() + "\n0: ..\n1: Rock\n2: quiet.mp3", Start.screen(activity));
		Start.tap(activity, "1");
		Start.tap(activity, "1");
		assertEquals("result: RESULT_OK\naudio_bitrate = 128000\naudio_name = loud.mp3\naudio_padding = 0\n"
				+ "audio_path = " + dir.getPath() + "/Rock/loud.mp3\naudio_samplerate = 44100", Start.result(activity));
	}

	@Test
	public void skipsAnMp3StoredOutsideTheSdCard() throws Exception {
		MediaBrowserActivity activity = (MediaBrowserActivity) start(true).get();
		// FileMap is an inner class, so an activity instance is needed to build one.
		MediaBrowserActivity.FileMap map = activity.new FileMap();
		// insertNode returns false for a path outside /sdcard and keeps it out of the tree. A path
		// under /sdcard yields a Music node with a child named after the file.
		assertFalse(map.insertNode("/storage/emulated/0/Music/a.mp3", Uri.EMPTY));
		assertTrue(map.insertNode("/sdcard/Music/a.mp3", Uri.EMPTY));
		assertEquals("a.mp3", map.getNode("/sdcard/Music").children.get(0).name);
	}

	@Test
	public void theParentRowAndTheBackKeyGoUp() throws Exception {
		Activity activity = openTestFolder(start(true));
		ListView list = (ListView) activity.findViewById(R.id.listFileView);
		// Row 0 is the parent row and must show the up icon, which is checked by the resource it
		// was made from.
		ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.directory_icon);
		assertEquals(R.drawable.up, shadowOf(icon.getDrawable()).getCreatedFromResId());
		Start.tap(activity, "1");
		Start.tap(activity, "0");
		assertEquals(dir.getPath(), activity.getTitle().toString());
		// Back climbs one level to /sdcard; a second Back at /sdcard finishes the activity.
		Start.tap(activity, "back");
		assertEquals("/sdcard", activity.getTitle().toString());
		Start.tap(activity, "back");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reopensTheFolderShownAtPause() throws Exception {
		ActivityController<? extends Activity> controller = start(true);
		openTestFolder(controller);
		controller.pause().resume();
		assertEquals(dir.getPath(), controller.get().getTitle().toString());
		// After a full destroy, a new activity still opens the last folder, so that folder
		// outlives the activity instance.
		controller.pause().stop().destroy();
		assertEquals(dir.getPath(), start(true).get().getTitle().toString());
	}

	@Test
	public void showsTheNoSdViewWhenStorageIsNotMounted() throws Exception {
		Activity activity = start(false).get();
		// With storage unmounted, the title is empty and the screen shows only the error text.
		assertEquals("title: \nerror: " + activity.getString(R.string.error_sd_card), Start.screen(activity));
		ImageView image = (ImageView) activity.findViewById(R.id.err_img);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(R.drawable.no_sd, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
