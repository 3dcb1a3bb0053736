/*
 * Feeds an AdapterView from a Playlist: getCount and getItem read the playlist directly, and
 * getView fills a recycled or newly inflated row with the title (or the URI when the title is
 * empty), the description and the current-item highlight. setPlaylist swaps the source and calls
 * notifyDataSetChanged so the list asks again for counts and rows; a null playlist yields zero
 * rows.
 */
package com.prilezo.gujarati;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist, one row per item in index order, so positions equal playlist indexes. The
 * row layout holds android.R.id.text1 (title) and android.R.id.text2 (description). The current
 * item's row has a bold title and is activated.
 */
public final class PlaylistAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	/**
	 * Layout resource inflated for each row that has no view to recycle; a row without text1 or
	 * text2 just skips that part.
	 */
	private final int rowLayout;
	private Playlist playlist;

	public PlaylistAdapter(final Context context, final Playlist playlist, final int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	/** Shows another playlist (null shows no rows) and redraws. */
	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public AudioItem getItem(final int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions, so after setPlaylist the same id may name a different item.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A recycled row still carries the face, visibility and activation of its previous item,
		// so each of them is set explicitly below.
		final View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		final AudioItem item = getItem(position);
		final boolean current = playlist != null && playlist.isCurrentIndex(position);

		final TextView titleView = (TextView) row.findViewById(android.R.id.text1);
		if (titleView != null) {
			final String title = item == null ? "" : item.getTitle();
			titleView.setText(title.length() > 0 ? title : (item == null ? "" : item.getUri()));
			// Typeface.create gives the bold or the plain face of the same family, so a recycled
			// row loses the bold of the previous current item.
			titleView.setTypeface(Typeface.create(titleView.getTypeface(), current ? Typeface.BOLD : Typeface.NORMAL));
		}

		final TextView descriptionView = (TextView) row.findViewById(android.R.id.text2);
		if (descriptionView != null) {
			final String description = item == null ? "" : item.getDescription();
			descriptionView.setText(description);
			// GONE rather than INVISIBLE, so a row without a description takes only the title's
			// height.
			descriptionView.setVisibility(description.length() > 0 ? View.VISIBLE : View.GONE);
		}

		// View.setActivated exists only from API level 11, so older devices show the current item
		// by its bold title alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			row.setActivated(current);
		}
		return row;
	}
}
