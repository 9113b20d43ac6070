/*
 * Presents rows of a MediaStore audio cursor in a list: getView moves the cursor to the requested
 * row, reads its path, title, album and artist columns and writes them into a list_item layout.
 * getItem and getItemId both return the row's _ID column, one boxed as an Integer and one as a
 * long. The cursor is shared state: each of these calls repositions it, and setmCursor replaces it
 * without asking the list to redraw.
 */
package hector.zhao.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import hector.zhao.mp3trimmer.R;

public class MediaLibraryAdapter extends BaseAdapter
{
	private Context mContext;
	private Cursor mCursor;
	
	public Cursor getmCursor()
	{
		return mCursor;
	}

	public void setmCursor(Cursor mCursor)
	{
		this.mCursor = mCursor;
	}
	
	public MediaLibraryAdapter(Context context, Cursor cursor)
	{
		mContext = context;
		mCursor = cursor;
	}

	public int getCount()
	{
		// The cursor must be non-null here; unlike the file adapter there is no empty fallback.
		return mCursor.getCount();
	}

	public Object getItem(int position)
	{
		mCursor.moveToPosition(position);
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor's projection has
		// no _ID column.
		int columnIndex = mCursor.getColumnIndexOrThrow(Media._ID);
		return mCursor.getInt(columnIndex);
	}

	public long getItemId(int position)
	{
		mCursor.moveToPosition(position);
		int columnIndex = mCursor.getColumnIndexOrThrow(Media._ID);
		long id = mCursor.getLong(columnIndex);
		return id;
	}

	/**
	 * Row widgets live in fields but are looked up again on every getView call, so they only ever
	 * refer to the row drawn last.
	 */
	private TextView mMp3Path;
	private TextView mMp3Title;
	private ImageView mMp3Icon;
	private TextView mMp3Album;
	private TextView mMp3Artist;

	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.i("ADAPTER", "Adapter begin!");
		
		FrameLayout frameLayout;
		if (convertView == null)
		{
			frameLayout = (FrameLayout)LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
		}
		else
		{
			frameLayout = (FrameLayout)convertView;
		}
		
		mMp3Icon = frameLayout.findViewById(R.id.mp3_icon);
		// Every row gets the same file icon, whatever the track.
		mMp3Icon.setImageResource(R.drawable.file_icon);
		
		/* Read the row's columns */	
		mCursor.moveToPosition(position);
		int pathIndex = mCursor.getColumnIndexOrThrow(Media.DATA);
		int titleIndex = mCursor.getColumnIndexOrThrow(Media.TITLE);
		int albumIndex = mCursor.getColumnIndexOrThrow(Media.ALBUM);
		int artistIndex = mCursor.getColumnIndexOrThrow(Media.ARTIST);
		
		String path = mCursor.getString(pathIndex);
		String title = mCursor.getString(titleIndex);
		String album;
		// Null album or artist values show as "<unknown>", e.g. a track with no album tag reads
		// "Album:<unknown>".
		if(mCursor.getString(albumIndex) == null)
			album = "<unknown>";
		else 
			album = mCursor.getString(albumIndex);
		
		String artist;
		if (mCursor.getString(artistIndex) == null) 
			artist = "<unknown>";
		else 
			artist = mCursor.getString(artistIndex);
		
		/* Set path */
		mMp3Path = frameLayout.findViewById(R.id.mp3_path);
		// Labels are joined with no space, e.g. a path /sdcard/a.mp3 shows as
		// "Location:/sdcard/a.mp3".
		mMp3Path.setText("Location:" + path);

		/* Set title */
		mMp3Title = frameLayout.findViewById(R.id.mp3_title);
		mMp3Title.setText(title);

		/* Set album */
		mMp3Album = frameLayout.findViewById(R.id.mp3_album);
		mMp3Album.setText("Album:" + album);

		/* Set artist */
		mMp3Artist = frameLayout.findViewById(R.id.mp3_artist);
		mMp3Artist.setText("Artist:" + artist);

		return frameLayout;
	}
}
