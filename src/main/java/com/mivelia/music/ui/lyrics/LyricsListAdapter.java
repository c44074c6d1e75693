package com.mivelia.music.ui.lyrics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivelia.music.lyrics.LyricsItem;

/**
 * Rows are the activity's local results, then its search results, in the order that
 * ResultItemClickListener maps positions. The lists are read from the activity on each call,
 * because the activity replaces them.
 */
class LyricsListAdapter extends BaseAdapter
{
    final LayoutInflater inflater;
    final OpenLyricsActivity activity;
    final int layoutId;

    LyricsListAdapter(Context context, OpenLyricsActivity activity, int layoutId)
    {
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount()
    {
        return activity.localResults.size() + activity.searchResults.size();
    }

    @Override
    public LyricsItem getItem(int position)
    {
        if (position < activity.localResults.size())
            return activity.localResults.get(position);
        return activity.searchResults.get(position - activity.localResults.size());
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView view = (TextView)((convertView == null) ? inflater.inflate(layoutId, parent, false) : convertView);
        view.setText(getItem(position).saveFileName);
        return view;
    }
}
