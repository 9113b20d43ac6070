package hector.zhao;

import android.app.Activity;

import hector.zhao.stubs.Start;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A test's own folder and mp3 files under /sdcard, and the rows that a screen shows. */
public final class SdCard {

	public static File folder(String name) {
		File folder = new File("/sdcard", name);
		remove(folder);
		folder.mkdirs();
		return folder;
	}

	/** An mp3 of a frame header and filler, with an ID3v1 tag when a title is given. */
	public static File mp3(File folder, String name, String title, String artist, String album) throws IOException {
		byte[] data = new byte[title == null ? 1000 : 1128];
		data[0] = (byte) 0xFF;
		data[1] = (byte) 0xFB;
		if (title != null) {
			System.arraycopy("TAG".getBytes(), 0, data, 1000, 3);
			System.arraycopy(title.getBytes(), 0, data, 1003, title.length());
			System.arraycopy(artist.getBytes(), 0, data, 1033, artist.length());
			System.arraycopy(album.getBytes(), 0, data, 1063, album.length());
		}
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	public static void remove(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			remove(children[i]);
		file.delete();
	}

	/** The position of the first row whose texts start with the given text. */
	public static String row(Activity activity, String text) {
		for (String line : Start.screen(activity).split("\n"))
			if (line.matches("\\d+: .*") && line.substring(line.indexOf(": ") + 2).startsWith(text))
				return line.substring(0, line.indexOf(':'));
		throw new AssertionError("no row " + text + " in " + Start.screen(activity));
	}
}
