/*
 * Runs the title-sorted media search list against MediaProvider's scan of /sdcard. It checks the
 * row texts and the picked track's extras. It also checks how storage broadcasts switch between
 * the list and the no-SD view.
 */
package hector.zhao.mp3trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import hector.zhao.SdCard;
import hector.zhao.stubs.Start;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchMediaLibraryActivityTest {
	private File dir;

	@Before
	public void makeFolder() throws Exception {
		dir = SdCard.folder("mp3trimmer-search-test");
		SdCard.mp3(dir, "b.mp3", "mp3trimmer zulu", "Band", "Live");
		// This file has no tag, so MediaProvider titles it from its name and leaves album and
		// artist null, which the list shows as <unknown>.
		SdCard.mp3(dir, "Sub/mp3trimmer alpha.mp3", null, null, null);
	}

	@After
	public void removeFolder() {
		SdCard.remove(dir);
	}

	private static Activity start(boolean mounted) throws Exception {
		return Start.start(new Intent(RuntimeEnvironment.getApplication(), SearchMediaLibraryActivity.class), mounted).get();
	}

	@Test
	public void listsTheLibraryByTitleAndReturnsThePickedTrack() throws Exception {
		Activity activity = start(true);
		String screen = Start.screen(activity);
		String alpha = "mp3trimmer alpha | Location:" + dir.getPath() + "/Sub/mp3trimmer alpha.mp3 | Album:<unknown> | Artist:<unknown>";
		String zulu = "mp3trimmer zulu | Location:" + dir.getPath() + "/b.mp3 | Album:Live | Artist:Band";
		String zuluRow = SdCard.row(activity, "mp3trimmer zulu");
		// Rows are sorted by title, so the untagged alpha row must sit directly above zulu. Only
		// zulu's position is looked up, because other mp3s under /sdcard may shift both rows.
		assertTrue(screen, screen.contains(alpha + "\n" + zuluRow + ": " + zulu));
		Start.tap(activity, zuluRow);
		assertEquals("result: RESULT_OK\nsearch_audio_name = mp3trimmer zulu\nsearch_audio_path = " + dir.getPath() + "/b.mp3",
				Start.result(activity));
	}

	@Test
	public void storageBroadcastsSwitchBetweenTheNoSdViewAndTheList() throws Exception {
		Activity activity = start(false);
		String noSd = "title: Mp3 Trimmer\nerror: " + activity.getString(R.string.error_sd_card);
		assertEquals(noSd, Start.screen(activity));
		assertEquals(R.drawable.no_sd, shadowOf(((ImageView) activity.findViewById(R.id.err_img)).getDrawable()).getCreatedFromResId());

		// Both the storage state and a mount broadcast change here. SdCard.row throws unless the
		// zulu row then appears.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		Start.settle(activity);
		SdCard.row(activity, "mp3trimmer zulu");

		// The state is left mounted for this broadcast, so the switch back to the no-SD view
		// follows from the unmount action itself.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		Start.settle(activity);
		assertEquals(noSd, Start.screen(activity));
	}
}
