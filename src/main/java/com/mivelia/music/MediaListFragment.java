/*
 * Keeps the query's ids and keys in two parallel arrays for the fragment's lifetime, and a tap on
 * a group row rescans them instead of storing groups.
 */
package com.mivelia.music;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivelia.zikiplayer.R;

import java.util.ArrayList;

/**
 * Library pages 0, 1, 2 and 4: the songs MediaStore holds, grouped by artist, album or genre, or
 * (songs) one row each. A tap plays the group, or the songs from the tapped one.
 */
public class MediaListFragment extends ListFragment {

	/**
	 * Indexed by page number; the pager gives page 3 to the folder browser, so its slot here is
	 * null.
	 */
	private static final String[] COLUMNS = {"artist", "album", "title", null, "genre"};

	private String column;
	private long[] ids;
	private String[] keys;

	static MediaListFragment newInstance(int page) {
		MediaListFragment fragment = new MediaListFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		column = COLUMNS[getArguments().getInt("page")];
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {"_id", column}, "is_music=1", null, column);
		ids = new long[cursor.getCount()];
		keys = new String[ids.length];
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		for (int i = 0; cursor.moveToNext(); i++) {
			ids[i] = cursor.getLong(0);
			// A missing value shows as the unknown string, so all untagged songs fall into one
			// group.
			keys[i] = cursor.isNull(1) ? getString(R.string.unknown) : cursor.getString(1);
			// Rows come sorted by the column, so a group's songs follow one another.
			if (isSongs() || i == 0 || !keys[i].equals(keys[i - 1])) {
				// With keys Alpha, Alpha, Beta only two rows are added, at i = 0 and at i = 2.
				adapter.add(keys[i]);
			}
		}
		cursor.close();
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		if (isSongs()) {
			// On the songs page every song got a row, so the row position is also its index in
			// ids.
			PlayerUtils.playAll(getActivity(), ids, position);
			return;
		}
		String key = (String) list.getItemAtPosition(position);
		ArrayList<Long> group = new ArrayList<Long>();
		for (int i = 0; i < ids.length; i++) {
			// Matches are collected in cursor order, which is sorted by the column.
			if (TextUtils.equals(keys[i], key)) {
				group.add(ids[i]);
			}
		}
		long[] songs = new long[group.size()];
		for (int i = 0; i < songs.length; i++) {
			songs[i] = group.get(i);
		}
		PlayerUtils.playAll(getActivity(), songs, 0);
	}

	private boolean isSongs() {
		return column.equals("title");
	}
}
