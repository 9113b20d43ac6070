/*
 * Stand-in for the device's media scanner and media provider (authority "media"), which are not
 * rebuilt here. Each query walks /sdcard for .mp3 files, hidden ones left out, and answers
 * .../audio/media with one row per file, or .../audio/media/<id> with that file's row alone.
 * Title, album and artist come from the file's ID3v1 tag where it has one; else the title is the
 * file name without ".mp3".
 */
package hector.zhao.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaProvider extends ContentProvider {
	private static final String[] COLUMNS = { Media._ID, Media.DATA, Media.TITLE, Media.ALBUM, Media.ARTIST };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String last = uri.getLastPathSegment();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		scan(new File("/sdcard"), last.equals("media") ? null : last, rows);
		if (sortOrder != null) {
			final Collator collator = Collator.getInstance();
			rows.sort((a, b) -> collator.compare((String) a.get(Media.TITLE), (String) b.get(Media.TITLE)));
		}
		MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
		for (Map<String, Object> row : rows) {
			MatrixCursor.RowBuilder builder = cursor.newRow();
			for (String column : cursor.getColumnNames())
				builder.add(row.get(column));
		}
		return cursor;
	}

	/** Adds a row for each mp3 below the folder, or only for the one of the given id. */
	private static void scan(File folder, String id, List<Map<String, Object>> rows) {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// As the scanner does, hidden files and folders are left out.
			if (files[i].isHidden()) {
				continue;
			} else if (files[i].isDirectory()) {
				scan(files[i], id, rows);
			} else if (files[i].getName().toLowerCase().endsWith(".mp3")) {
				String path = files[i].getAbsolutePath();
				// The same file keeps the same id from one query to the next.
				int fileId = path.hashCode() & 0x7fffffff;
				if (id != null && !id.equals(String.valueOf(fileId)))
					continue;
				String[] tag = readTag(files[i]);
				Map<String, Object> row = new HashMap<String, Object>();
				row.put(Media._ID, fileId);
				row.put(Media.DATA, path);
				row.put(Media.TITLE, tag[0] != null ? tag[0] : files[i].getName().substring(0, files[i].getName().length() - 4));
				row.put(Media.ARTIST, tag[1]);
				row.put(Media.ALBUM, tag[2]);
				rows.add(row);
			}
		}
	}

	/** Title, artist and album of the ID3v1 tag (the last 128 bytes, starting "TAG"), null where absent. */
	private static String[] readTag(File file) {
		String[] tag = new String[3];
		byte[] bytes = new byte[128];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			if (in.length() < 128)
				return tag;
			in.seek(in.length() - 128);
			in.readFully(bytes);
		} catch (IOException e) {
			return tag;
		}
		if (!new String(bytes, 0, 3, StandardCharsets.ISO_8859_1).equals("TAG"))
			return tag;
		for (int i = 0; i < 3; i++) {
			String field = new String(bytes, 3 + 30 * i, 30, StandardCharsets.ISO_8859_1);
			field = field.substring(0, (field + "\0").indexOf('\0')).trim();
			tag[i] = field.isEmpty() ? null : field;
		}
		return tag;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
