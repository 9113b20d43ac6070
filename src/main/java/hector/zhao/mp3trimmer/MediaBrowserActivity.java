/*
 * Lets the user pick an mp3 from the MediaStore audio library through a folder view. initMap scans
 * on a worker thread, turning each audio row's DATA path into FileNode entries of a FileMap tree
 * rooted at /sdcard, then swaps the finished map in on the UI thread. ContentAdapter shows one
 * folder of that tree, with a ".." row below the root; taps and Back move its base, and tapping an
 * mp3 returns it to the caller. A storage receiver and a media-scanner observer, live between
 * onResume and onPause, show an error view or rescan, and the shown folder is saved in
 * preferences.
 */
package hector.zhao.mp3trimmer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MediaBrowserActivity extends Activity 
{
	/**
	 * Preference keys for the photo and video flags read in readPreferences; a change in either
	 * between pause and resume triggers a rescan.
	 */
	public static final String PHOTO_TAG = "PHOTO";
	public static final String VIDEO_TAG = "VIDEO";

    public static final int MENU_SETTINGS = -1000;
    /**
     * Preference key under which onPause stores the folder shown and readPreferences restores it.
     */
    public static final String CURRENT_PATH = "mCurrentPath";
	public static final int STATE_NO_SD = 1000;
	
	private ContentAdapter mContentAdapter;
	
	private ListView mListView;
	private ProgressDialog mProgressDialog;
	
	private boolean photo = true;
	private boolean video = true;
	/**
	 * The prev_ copies are taken in onPause; onResume rescans only when a current flag differs
	 * from its copy.
	 */
	private boolean prev_photo = photo;
	private boolean prev_video = video;
	
	/**
	 * Gates show(): it starts true, is set false when a media-mounted broadcast arrives, and is
	 * set true again after the observer has called show(); while it is false, show() does nothing.
	 */
	private boolean changing = true;
	/**
	 * Folder to open; overwritten by readPreferences, by the Browse extra in onResume and by
	 * setBase whenever the base moves.
	 */
	private String mCurrentPath = "/sdcard";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_file_view);
		
		// Shown by initMap while the scan runs and dismissed in its UI-thread callback.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("Please wait");
		mProgressDialog.setMessage("Searching for mp3 files");
		mProgressDialog.setIndeterminate(true);
		
		// Created before any scan, so onKeyDown and onPause always have a base to read; its first
		// base is the empty /sdcard root.
		mContentAdapter = new ContentAdapter(this);
		
 		mListView = findViewById(R.id.listFileView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // A null uri marks a folder or the ".." row; only mp3 leaves built by insertNode
               // carry a uri.
               FileNode file = (FileNode) parent.getAdapter().getItem(position);
             
               if(file.uri == null){  
            	   mContentAdapter.setBase(file.path);
               }
               else{             
            	   /* Tra ve file da chon */
	               Intent intent = new Intent();
	               intent.putExtra("audio_name", file.name);
	               intent.putExtra("audio_path", file.path);
	               // Bit rate, sample rate and padding are fixed here at 128000, 44100 and 0, not
	               // read from the chosen file.
	               intent.putExtra("audio_bitrate", 128 * 1000);
	               intent.putExtra("audio_samplerate", 44100);
	               intent.putExtra("audio_padding", 0);
	               setResult(Activity.RESULT_OK, intent);
	               finish();
               }
			}
		});
		
		// A scan starts only when external storage is mounted; otherwise the no-card message
		// replaces the list.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) 
		{
			show();
		} 
		else 
		{
			showNoSD();
		}
		// The filter is filled here and used in onResume, which runs after onCreate, so the
		// receiver is registered with all these actions.
		initIntentFilter();		
    }
	
	/* Holding Events */
	
	private void initIntentFilter(){
		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Storage broadcasts carry file: URIs as their data, and a filter with no data scheme
		// would not match intents that have data.
		intentFilter.addDataScheme("file");
	}
	
	private void showNoSD(){
		showErrorView(R.string.error_sd_card, R.drawable.no_sd);
	}
	
	private void showNoMedia(){
		// A pic of -1 means no picture; showErrorView then hides the image view.
		showErrorView(R.string.error_no_media, -1);		
	}
	
	private void showErrorView(final int msg, final int pic){
		final View error = findViewById(R.id.error);
		final TextView text = findViewById(R.id.err_text);
		final ImageView picture = findViewById(R.id.err_img);
		
		this.runOnUiThread(new Runnable(){
			@Override
			public void run(){
                mListView.setVisibility(View.GONE);
                text.setText(msg);            
                setTitle("");
                // Any value other than -1 is taken as a drawable resource id.
                if (pic != -1) {
                    picture.setImageResource(pic);
                    picture.setVisibility(View.VISIBLE);
                } else {
                    picture.setVisibility(View.GONE);
                }
				error.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void hideErrorView(){
		View error = findViewById(R.id.error);
        // Reverses the visibility swap of showErrorView; the title is set again only when setBase
        // runs after a scan.
        mListView.setVisibility(View.VISIBLE);
		error.setVisibility(View.GONE);
	}
	
    /**
     * Field initializers run when the activity is constructed, so this filter exists before
     * onCreate fills it, although it is declared further down.
     */
    private IntentFilter intentFilter = new IntentFilter();
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			// A mount only clears changing; the next scanner change then finds show() disabled and
			// just sets changing back to true.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				changing = false; 
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				// Unmounting and each removal-type action below all lead to the same no-card view.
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
	
	private Handler mHandler = new Handler();
	/**
	 * The Handler is created during construction on the main thread, so onChange runs there and
	 * may touch views.
	 */
	private ContentObserver mObserver = new ContentObserver(mHandler){
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			MediaBrowserActivity.this.show();
    		if (!changing) changing = true;
		}  
    };
	
	@Override
	protected void onResume(){
		readPreferences();
		
		// Browse=1 overrides the path just read from preferences; it takes effect when a scan
		// finishes and calls setBase with mCurrentPath.
		if (getIntent().getIntExtra("Browse", 0) == 1)
			mCurrentPath = "/sdcard/Converted";

		// onCreate has already started the first scan, so a resume rescans only when a flag has
		// changed since the last pause.
		if (prev_photo != photo || prev_video != video)	{
			if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				show();
			}			
		}		
		// Both registrations are undone in onPause, so the receiver and observer are live only
		// while the activity is resumed.
		registerReceiver(receiver, intentFilter);
		// With notifyForDescendants set to true, changes under the scanner URI also reach
		// mObserver.
		getContentResolver().registerContentObserver(MediaStore.getMediaScannerUri(), true, mObserver);
		super.onResume();
	}
	
	private void readPreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to /sdcard when no path has been saved yet.
		mCurrentPath = pref.getString(CURRENT_PATH, "/sdcard");
		photo = pref.getBoolean(PHOTO_TAG, true);
		video = pref.getBoolean(VIDEO_TAG, true);
	}

	@Override
	protected void onPause() {
	// The folder being shown is taken from the adapter before saving, so the next scan reopens the
	// folder the user left.
	if (mContentAdapter != null)
		mCurrentPath = mContentAdapter.getBase().path;
		prev_photo = photo;
		prev_video = video;
		// Only the path is written; the photo and video flags are not saved by this method.
		writePreferences();
		unregisterReceiver(receiver);
		getContentResolver().unregisterContentObserver(mObserver);
		super.onPause();
	}
	
	private void writePreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(CURRENT_PATH, mCurrentPath);
		editor.commit();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean used = false;
        // Back climbs one folder until the base is /sdcard, e.g. from /sdcard/Music/Rock it shows
        // /sdcard/Music; at the root the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mContentAdapter.getBase().path.equalsIgnoreCase("/sdcard")) {
            File parent = new File(mContentAdapter.getBase().path).getParentFile();
            mContentAdapter.setBase(parent.getAbsolutePath());
            used = true;
		} else {
			used = super.onKeyDown(keyCode, event);
		}

	    return used;
}
	
	private void show() {       
        // While changing is false this does nothing at all, not even hiding the error view.
        if (changing) {
            hideErrorView();
            if (mContentAdapter == null) {
                mContentAdapter = new ContentAdapter(this);
            }
            mListView.setAdapter(mContentAdapter);            
            
            mContentAdapter.initMap();
        }    
    }
    
	/**
	 * Orders folders (null uri) before files and sorts each group by name, e.g. Jazz, Pop, a.mp3;
	 * String.compareTo is case-sensitive, so "Zed" sorts before "abc".
	 */
	public class FileNodeComparator implements Comparator<FileNode> {

		@Override
		public int compare(FileNode s, FileNode t) {
			if (s.uri == null && t.uri == null || s.uri != null && t.uri != null) {
				return s.name.compareTo(t.name);
			} else {
				return s.uri == null ? -1 : 1;
			}
		}

	}
	
    public class FileMap{
    	/**
    	 * Keyed by full path, so each folder or file is stored once and getNode finds it with a
    	 * single lookup.
    	 */
    	private HashMap<String, FileNode> files = new HashMap<String, FileNode>();
    	
    	public FileMap(){
    		// The root is seeded because insertNode attaches every new node to an existing parent.
    		files.put("/sdcard", new FileNode("/sdcard", "sdcard", null));
    	}
    	
    	public void clear(){
    		// Clearing drops every scanned node and puts back a fresh, childless root.
    		files.clear();
    		files.put("/sdcard", new FileNode("/sdcard", "sdcard", null));
        }
    	
    	public FileNode getNode(String path) {
    		return files.get(path);
    	}
    	
    	/**
    	 * Only ".mp3" paths under /sdcard/ are added; others return false. "/sdcard/Music/a.mp3"
    	 * splits into "", "sdcard", "Music", "a.mp3". The loop builds "/sdcard", "/sdcard/Music",
    	 * then the leaf. Existing nodes are reused, so a repeat path adds nothing. Other roots are
    	 * skipped, because only that first-level node exists before insertion and each new node
    	 * needs a parent.
    	 */
    	public boolean insertNode(String path, Uri uri) {
    		if(path.endsWith(".mp3") && path.startsWith("/sdcard/")) {
    			String[] tokens = path.split("/");
    			String currentPath = "";
    			FileNode parentNode = null;
    			FileNode currentNode = null;
    			for(int i = 1; i < tokens.length; ++i) {
    				currentPath = currentPath + "/" + tokens[i];
    				currentNode = files.get(currentPath);
    				if(currentNode == null) {
    					if(i == tokens.length - 1){
    						// Only the last token, the file itself, gets the uri; every folder on
    						// the way keeps null, which is how the click handler tells them apart.
    						currentNode = new FileNode(currentPath, tokens[i], uri);
    					}
    					else{
    						currentNode = new FileNode(currentPath, tokens[i], null);
    					}
    					files.put(currentPath, currentNode);
    					parentNode.children.add(currentNode);
    				}
    				parentNode = currentNode;
    			}
    			// Returns true even when every node on the path already existed.
    			return true;
    		}
    		return false;
    	}
    }

    /**
     * A tree entry: folders have a null uri and collect children; mp3 leaves have a uri and keep
     * an empty children list.
     */
    public class FileNode {    
    	public String path;
    	public String name;
    	public Uri uri;
    	public ArrayList<FileNode> children;
    	
    	public FileNode(String path, String name, Uri uri){
    		this.path = path;
    		this.name = name;
    		this.uri = uri;
    		children = new ArrayList<FileNode>();
    	}
    };
    
	/**
	 * Shows one folder of mMap, mBase; below the root, position 0 is the ".." row for the parent,
	 * so child i sits at position i + 1.
	 */
	public class ContentAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private FileNode mBase;
		private FileMap mMap;
		private FileNodeComparator mComparator;
		
		public boolean checkMedia(){
			// True when the scan placed at least one entry under the root, which needs at least
			// one mp3 with a path under /sdcard/.
			return mMap.getNode("/sdcard").children.size() > 0;
		}
		
		public FileNode getBase(){
			return mBase;
		}
		
		public ContentAdapter(Context context) {
			mContext = context;
			mMap = new FileMap();
			// Until the first scan finishes, the base is the root of an empty map, so the list has
			// no rows.
			mBase = mMap.getNode("/sdcard");
			mComparator = new FileNodeComparator();
			mInflater = LayoutInflater.from(context);
		}
		
		public void initMap(){
			// The dialog is shown on the calling UI thread before the worker thread starts.
			if (mProgressDialog!=null) {
				mProgressDialog.show();
			}
					
        	new Thread(new Runnable() { 
        		@Override
        		public void run() { 
        			// The scan fills its own map, which replaces mMap on the UI thread, so scans that
        			// overlap, or a folder opened meanwhile, never see a half-built tree.
        			final FileMap map = new FileMap();
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.ARTIST
                        };
                    // Rows arrive sorted by title, but the order shown is set later by the
                    // comparator in setBase.
                    String sortOrder = MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC";
                    // managedQuery hands the cursor to the activity to manage, so it is not closed
                    // here.
                    Cursor audioCursor = managedQuery(uri, projection, null ,null, sortOrder);
                    while (audioCursor.moveToNext()) {
                    	int pathIndex = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    	String path = audioCursor.getString(pathIndex);
                    	// Every leaf receives the same collection URI rather than a per-track one;
                    	// it only marks the node as a file.
                    	map.insertNode(path, uri);
                	}
                    MediaBrowserActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {     
		        			if (mProgressDialog!=null) {
		        				mProgressDialog.dismiss();
		        			}
		        			// From here the adapter reads the new tree, but mBase still points
		        			// into the old one until setBase runs below.
		        			mMap = map;
		                    if(mContentAdapter.checkMedia()){
		                		// mCurrentPath is looked up in the new map; a folder that is no
		                		// longer in it falls back to /sdcard inside setBase.
		                		mContentAdapter.setBase(mCurrentPath);
		                        mListView.setVisibility(View.VISIBLE);
			                    mListView.invalidate();
		                    }
		                    else{
		                        showNoMedia(); 
                    		}
						}
					});
               }  	
    		}).start();   
		}
		
		public void setBase(String path){
				mBase = mMap.getNode(path);
				// An unknown path falls back to the root, e.g. a saved /sdcard/Old that held no
				// mp3 in the latest scan.
				if (mBase == null) mBase = mMap.getNode("/sdcard");
				mCurrentPath = mBase.path;
                // Sorting happens in place each time a folder is entered, so the node's children
                // stay folder-first afterwards.
                Collections.sort(mBase.children, mComparator);
    			((MediaBrowserActivity) mContext).setTitle(mBase.path);
	            notifyDataSetChanged();	
		}

		@Override
		public int getCount() {
			// The root with 3 children gives 3 rows; any other folder with 3 children gives 4, the
			// extra one being "..".
			return mBase.path.equalsIgnoreCase("/sdcard") ? mBase.children.size() : mBase.children.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if (mBase.path.equalsIgnoreCase("/sdcard")) {
				return mBase.children.get(position);
			} else {
				// Position 0 maps to the parent node, e.g. base /sdcard/Music gives the /sdcard
				// node.
				if (position <= 0) {
					File parent = new File(mBase.path).getParentFile();
					return mMap.getNode(parent.getAbsolutePath());
				} else {
					return mBase.children.get(position - 1);
				}
			}
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so the same id refers to a different entry after the base
			// moves.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FileNode file;
			View view;
			TextView text;
			ImageView image;
			
			if (convertView != null) {
				view = convertView;
			} else {
				view = mInflater.inflate(R.layout.file_view, parent, false);
			}
			text = view.findViewById(R.id.filename);
			image = view.findViewById(R.id.directory_icon);

			// Positions map to children as in getItem; the ".." row returns early with the up icon
			// and no name lookup.
			if (mBase.path.equalsIgnoreCase("/sdcard")) {
				file = mBase.children.get(position);
			} else {
				if (position <= 0) {
					text.setText("..");
					image.setImageResource(R.drawable.up);
					return view;
				} else {
					file = mBase.children.get(position - 1);
				}
			}
			
            text.setText(file.name);
            // The icon follows the name's .mp3 ending, while the click handler decides by uri.
            if(file.name.endsWith(".mp3"))
            	image.setImageResource(R.drawable.file_icon);
            else
                image.setImageResource(R.drawable.directory_icon);
			return view;		
		}		
	}
}
