/*
 * Starts a new lyrics search when its view is clicked, using the artist and title typed into the
 * artist_title field.
 */
package com.mivelia.music.ui.lyrics;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mivelia.music.util.MusicUtils;
import com.mivelia.zikiplayer.R;

class SearchClickListener implements View.OnClickListener
{
    final OpenLyricsActivity activity;

    SearchClickListener(OpenLyricsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        final EditText artistTitle = ((EditText) activity.findViewById(R.id.artist_title));
        // splitArtistTitle gives the artist at index 0 and the title at index 1; they become the
        // activity fields that LyricsFetchThread passes to the searcher.
        String[] artistSong = MusicUtils.splitArtistTitle(artistTitle.getText().toString());
        activity.artist = artistSong[0];
        activity.title = artistSong[1];
        // The keyboard is hidden using the field's window token before the search begins.
        imm.hideSoftInputFromWindow(artistTitle.getWindowToken(), 0);
        activity.startSearch();
    }
}
