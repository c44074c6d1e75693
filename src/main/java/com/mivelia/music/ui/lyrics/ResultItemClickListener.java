/*
 * Handles a tap in the lyrics result list, where local results come first and search results
 * follow. It returns the chosen item's URL and save name, with the song file name, to the caller
 * and closes the activity.
 */
package com.mivelia.music.ui.lyrics;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mivelia.music.lyrics.LyricsItem;

class ResultItemClickListener implements AdapterView.OnItemClickListener {
	final OpenLyricsActivity activity;

	ResultItemClickListener(OpenLyricsActivity activity)
    {
		this.activity = activity;
    }

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
        LyricsItem item = null;
        // Positions past the local results index into searchResults; e.g. with 2 local results,
        // position 3 selects searchResults item 1. A position beyond both lists is ignored.
        if (position < activity.localResults.size())
            item = activity.localResults.get(position);
        else if (position - activity.localResults.size() < activity.searchResults.size())
            item = activity.searchResults.get(position - activity.localResults.size());
        else
            return;
        Intent intent = new Intent();
        intent.putExtra("LyrURL", item.url);
        intent.putExtra("LyrName", item.saveFileName);
        intent.putExtra("SongFileName", activity.songFileName);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
