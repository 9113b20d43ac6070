/*
 * Lets the user pick an audio track from the device media store and hands its file path and title
 * back to the calling activity. onCreate builds the list and shows either the library or a storage
 * error, depending on whether external storage is mounted. While the activity is between onResume
 * and onPause, a broadcast receiver switches between the list and the error view as storage is
 * mounted or removed. A tapped row is looked up again by its id, and the activity finishes with
 * RESULT_OK and extras "search_audio_path" and "search_audio_name".
 */
package hector.zhao.mp3trimmer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hector.zhao.data.MediaLibraryAdapter;

public class SearchMediaLibraryActivity extends Activity {

	private static final String TAG = "MEDIA LIBRARY";

	private ListView mListView;

	/**
	 * Comes from managedQuery, so the activity manages this cursor's lifecycle; it is replaced
	 * each time displayLibrary runs.
	 */
	private Cursor audioCursor;

	private MediaLibraryAdapter audioAdapter;

	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_file_view);
		mListView = findViewById(R.id.listFileView);

		// The filter must be filled before onResume registers the receiver with it; onCreate
		// always runs first.
		initIntentFilter();

		// Show the library only when external storage is mounted
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			show();
		} else {
			showNoSD();
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Uri trackUri = Uri.withAppendedPath(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id + "");

				Log.d(TAG, id + "");
				String[] projection = { MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.TITLE };
				Cursor cursor = managedQuery(trackUri, projection, null, null,
						null);
				// A row removed since the list was shown leaves the cursor empty: nothing is picked.
				if (!cursor.moveToFirst())
					return;
				Log.d(TAG, id + "");

				int pathIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				int titleIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);

				Log.d(TAG, pathIndex + "");
				String filePath = cursor.getString(pathIndex);
				String fileName = cursor.getString(titleIndex);
				Intent intent = new Intent();
				intent.putExtra("search_audio_path", filePath);
				intent.putExtra("search_audio_name", fileName);
				// The caller reads the chosen track from these two extra keys.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private void showNoSD() {
		showErrorView(R.string.error_sd_card, R.drawable.no_sd);
	}

	private void showNoMedia() {
		showErrorView(R.string.error_no_media, -1);
	}

	/**
	 * An img of -1 means no picture, and the image view is hidden. The view changes are posted
	 * through runOnUiThread, so the method works from any thread.
	 */
	private void showErrorView(final int msg, final int img) {
		final View error = findViewById(R.id.error);
		final TextView text = findViewById(R.id.err_text);
		final ImageView image = findViewById(R.id.err_img);

		runOnUiThread(new Runnable() {
			public void run() {
				mListView.setVisibility(View.GONE);
				text.setText(msg);
				if (img != -1) {
					image.setImageResource(img);
					image.setVisibility(View.VISIBLE);
				} else {
					image.setVisibility(View.GONE);
				}
				error.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Unlike showErrorView, this changes the views directly, so it must run on the UI thread.
	 */
	private void hideErrorView() {
		View error = findViewById(R.id.error);

		mListView.setVisibility(View.VISIBLE);
		error.setVisibility(View.GONE);
	}

	/**
	 * Re-queries the library on every call, so a mount broadcast rebinds a fresh adapter to the
	 * list.
	 */
	private void show() {
		hideErrorView();
		displayLibrary();
		mListView.setVisibility(View.VISIBLE);
	}

	private void displayLibrary() {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		Log.d(TAG, "Audio Uri: " + uri);
		String[] cursor_cols = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST };

		String where = null;
		String whereVal[] = null;
		String orderBy = MediaStore.Audio.Media.TITLE
				+ " COLLATE LOCALIZED ASC";

		// No selection is passed, so every external audio row is returned, sorted by title with
		// the locale's collation.
		audioCursor = managedQuery(uri, cursor_cols, where, whereVal, orderBy);

		// A null cursor leaves the list visible and empty, with no error view.
		if (audioCursor != null) {
			if (audioCursor.getCount() <= 0) {
				showNoMedia();
			} else {
				audioCursor.moveToFirst();
				audioAdapter = new MediaLibraryAdapter(this, audioCursor);

				mListView.setAdapter(audioAdapter);
				Log.d(TAG, "Set Adapter!");
			}
		}
	}

	/**
	 * Registration is paired with onResume, so storage broadcasts reach the activity only while it
	 * is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, intentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			if (SearchMediaLibraryActivity.this.mProgressDialog != null) {
				SearchMediaLibraryActivity.this.mProgressDialog.show();
			}

			String action = intent.getAction();

			// ACTION_MEDIA_CHECKING is in the filter but matches no branch, so it changes no view.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				show();
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				showNoSD();
			} else if (action.equals(Intent.ACTION_MEDIA_EJECT)
					|| action.equals(Intent.ACTION_MEDIA_SHARED)
					|| action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
					|| action.equals(Intent.ACTION_MEDIA_NOFS)
					|| action.equals(Intent.ACTION_MEDIA_REMOVED)
					|| action.equals(Intent.ACTION_MEDIA_UNMOUNTABLE)) {
				showNoSD();
			}

		}
	};

	private IntentFilter intentFilter = new IntentFilter();

	private void initIntentFilter() {
		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Storage broadcasts carry a file: URI for the volume; without this scheme the filter
		// would not match them.
		intentFilter.addDataScheme("file");
	}

}
