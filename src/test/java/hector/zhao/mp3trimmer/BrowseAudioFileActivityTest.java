/*
 * Drives the folder picker with Start's simulated taps on a fresh test folder under /sdcard, then
 * checks its title, rows and returned extras. Each test builds the folder before it runs and
 * deletes it afterwards, so the listings depend only on what makeFolder writes.
 */
package hector.zhao.mp3trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import hector.zhao.SdCard;
import hector.zhao.stubs.Start;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowseAudioFileActivityTest {
	private File dir;

	@Before
	public void makeFolder() throws Exception {
		dir = SdCard.folder("mp3trimmer-browse-test");
		SdCard.mp3(dir, "Album/song.mp3", null, null, null);
		// cover.jpg is written with an mp3 frame header too, yet it is absent from the expected
		// listing, so its contents alone do not get it listed.
		SdCard.mp3(dir, "cover.jpg", null, null, null);
	}

	@After
	public void removeFolder() {
		SdCard.remove(dir);
	}

	private static Activity start(int browse) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseAudioFileActivity.class);
		// The Browse extra chooses the start folder: 0 opens /sdcard/ and 1 opens the Converted
		// folder.
		return Start.start(intent.putExtra("Browse", browse), true).get();
	}

	@Test
	public void walksIntoFoldersAndReturnsThePickedFile() throws Exception {
		Activity activity = start(0);
		assertEquals("/sdcard/", activity.getTitle().toString());
		Start.tap(activity, SdCard.row(activity, dir.getName()));
		assertEquals("title: " + dir.getPath() + "/\n0: ..\n1: Album", Start.screen(activity));
		// Row 1 is Album; inside Album, row 1 is song.mp3, because row 0 there is the parent row.
		Start.tap(activity, "1");
		Start.tap(activity, "1");
		assertEquals("result: RESULT_OK\naudio_bitrate = 128000\naudio_name = song.mp3\naudio_padding = 0\n"
				+ "audio_path = " + dir.getPath() + "/Album/song.mp3\naudio_samplerate = 44100", Start.result(activity));
	}

	@Test
	public void theParentRowGoesBackUp() throws Exception {
		Activity activity = start(0);
		Start.tap(activity, SdCard.row(activity, dir.getName()));
		Start.tap(activity, "0");
		assertEquals("/sdcard/", activity.getTitle().toString());
		assertFalse(Start.screen(activity).contains("\n0: .."));
	}

	@Test
	public void browseOneStartsInTheConvertedFolder() throws Exception {
		assertEquals("/sdcard/Converted/", start(1).getTitle().toString());
	}
}
