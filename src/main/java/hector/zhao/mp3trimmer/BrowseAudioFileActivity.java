/*
 * Lets the user pick an audio file by walking directories. It starts at the SD card path, or at
 * the converted-files path when the launching intent carries Browse=1, and lists entries through
 * FileAdapter. Tapping a directory reloads the adapter with that folder's listing and retitles the
 * screen; tapping a file returns its name, path, bit rate, sample rate and padding to the caller
 * as RESULT_OK and closes the screen.
 */
package hector.zhao.mp3trimmer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import hector.zhao.data.FileAdapter;
import hector.zhao.data.FileBean;
import hector.zhao.utils.CommonUtils;
import hector.zhao.utils.Constants;

public final class BrowseAudioFileActivity extends Activity {

	public static final String TAG = "BROWSE AUDIO";
	
	/**
	 * Holds the entry tapped last; it is only read inside the click handler.
	 */
	private FileBean file = null; //类内的成员变量
	private FileAdapter fAdapter = null; 
	private ListView list = null;
	
	private String filePath = Constants.SDCARD_PATH;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "[LONGTQ1] [IMPORT AUDIO] onCreate() Begin");
		super.onCreate(savedInstanceState);
		/* Set UI */
		setContentView(R.layout.list_file_view);
		
		if(getIntent().getIntExtra("Browse", 0) == 1)
			filePath = Constants.CONVERT_PATH;
		/* Load list view */
		fAdapter = new FileAdapter(getApplicationContext(), CommonUtils.getFileList(filePath));
		/* Full Path on home page */
		setTitle(filePath);
		/* Create a ListView */
 		list = findViewById(R.id.listFileView);
		/* Add content of ListView */
		list.setAdapter(fAdapter);
		/* OnClick feature */
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				file = (FileBean)parent.getItemAtPosition(position);
				if (file != null) 
				{					
					/* Click a file */
					if (file.isFile()) 
					{
						Intent intent = new Intent();
						intent.putExtra("audio_name", file.getName());
						intent.putExtra("audio_path", file.getPath());
						// These audio values come from the FileBean itself, unlike the media
						// browser, which sends fixed numbers.
						intent.putExtra("audio_bitrate", file.getBitRate());
						intent.putExtra("audio_samplerate", file.getSampleRate());
						intent.putExtra("audio_padding", file.getPadding());
						setResult(RESULT_OK, intent);
						finish();
					} 
					/* Click a Directory */
					else 
					{
						// A slash is appended before listing and titling, e.g. a folder at
						// /sdcard/Music is listed and shown as /sdcard/Music/.
						fAdapter.setElements(CommonUtils.getFileList(file.getPath().concat("/")));
						/* Full path */
						setTitle(file.getPath().concat("/"));
						// setElements already notifies the list; re-attaching the same adapter
						// makes the list rebuild from the new elements.
						list.setAdapter(fAdapter);
					}
				}
			}
		});
		
		Log.v(TAG, "[LONGTQ1] [IMPORT AUDIO] onCreate() End");
	}
}
