/*
 * Feeds a ListView with FileBean rows: each row is inflated from file_view or recycled, then gets
 * a file or directory icon and the entry's name. setElements swaps the whole list and asks the
 * list to redraw.
 */
package hector.zhao.data;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hector.zhao.mp3trimmer.R;

import java.util.ArrayList;

public class FileAdapter extends BaseAdapter
{
	private final Context mContext;
	private ArrayList<FileBean> elements;

	public ArrayList<FileBean> getElements()
	{
		return elements;
	}

	public void setElements(ArrayList<FileBean> elements)
	{
		this.elements = elements;
		notifyDataSetChanged();
	}

	public FileAdapter(Context context, ArrayList<FileBean> elements)
	{
		super();
		this.mContext = context;
		this.elements = elements;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so no rows are requested before a list is set.
		return elements == null ? 0 : elements.size();
	}

	@Override
	public FileBean getItem(int position)
	{
		// Callers must pass a position below getCount(); ArrayList.get throws for any other index.
		return elements == null ? null : elements.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent)
	{
		final RelativeLayout rowLayout;

		// A recycled row is reused as is; its icon and name are both overwritten below, so nothing
		// from its previous entry stays visible.
		if (contentView != null)
		{
			rowLayout = (RelativeLayout)contentView;
		}
		else
		{
			// layout file
			rowLayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.file_view, parent, false);
		}

		FileBean f = getItem(position);

		// Set directory icon
		ImageView icon = rowLayout.findViewById(R.id.directory_icon);
		// The drawables are cast to BitmapDrawable, so both icon resources must be bitmaps or the
		// cast throws.
		if (f.isFile())
			icon.setImageBitmap(((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.file_icon)).getBitmap());
		else
			icon.setImageBitmap(((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.directory_icon)).getBitmap());

		// Set filename
		TextView name = rowLayout.findViewById(R.id.filename);
		name.setText(f.getName());

		return rowLayout;
	}
}
