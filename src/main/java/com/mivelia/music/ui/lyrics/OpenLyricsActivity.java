/*
 * Shows lyrics choices for one song: it reads artist, title and song file name from the launching
 * intent, loads a cached search and local lyrics matches, and starts a background network search
 * only when both are empty. A placeholder entry lets the user pick no lyrics, and the options menu
 * returns an empty choice with RESULT_OK; onDestroy waits for the search thread before tearing
 * down.
 */
package com.mivelia.music.ui.lyrics;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mivelia.common.Preferences;
import com.mivelia.music.lrc.LyricsUtils;
import com.mivelia.music.lyrics.LyricsItem;
import com.mivelia.music.lyrics.LyricsSearchResults;
import com.mivelia.music.lyrics.LyricsSearcher;
import com.mivelia.music.util.MusicUtils;
import com.mivelia.zikiplayer.R;

public class OpenLyricsActivity extends Activity {

	String artist;
	String title;
	String songFileName;
	private Thread searchThread;
	LyricsListAdapter adapter;
	LyricsSearchResults localResults;
	LyricsSearchResults searchResults;

	Handler handler = new LyricsHandler(this);
	
    @Override
    public void onDestroy() {
    	// join blocks the main thread until a running search finishes; an interruption is logged
    	// and destruction still continues.
    	try{
        	if(searchThread != null)
        		searchThread.join();
    	}catch(InterruptedException e){
    		MusicUtils.printError(e);
    	}
    	super.onDestroy();
    }	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or Android rejects the window feature
		// request.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.open_lyrics);
        
        Intent intent = getIntent();
        // getStringExtra returns null for an absent extra, and such nulls pass unchanged into the
        // title field and both searches.
        artist = intent.getStringExtra("Artist");
        title = intent.getStringExtra("Title");
        songFileName = intent.getStringExtra("SongFileName");
        ((EditText)findViewById(R.id.artist_title)).setText(MusicUtils.joinArtistTitle(artist, title));
        
        adapter = new LyricsListAdapter(this, this, R.layout.lyrics_list_item);
        localResults = new LyricsSearchResults();
        searchResults = new LyricsSearchResults();
        
        View searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(new SearchClickListener(this));

        // readCachedSearch fills searchResults in place, while searchLyrics returns a new object that
        // replaces the one created above.
        LyricsSearcher.readCachedSearch(songFileName, artist, title, true, searchResults);
        localResults = LyricsUtils.searchLyrics(songFileName, title, artist);

        // The placeholder is added below this check, so it never counts as a result and cannot
        // suppress the automatic search.
        if(localResults.size() == 0 && searchResults.size() == 0){
            startSearch();
        }
        
        LyricsItem lyricsItem = new LyricsItem();
        lyricsItem.url = "";
        lyricsItem.saveFileName = Preferences.getContext().getString(R.string.no_suitable_lyrics);
        localResults.addUnique(lyricsItem);
        
        ListView searchResultsList = (ListView)findViewById(R.id.listLyrics);
        searchResultsList.setAdapter(adapter);
        searchResultsList.setOnItemClickListener(new ResultItemClickListener(this));
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add( 0, 0, 0, R.string.no_suitable_lyrics).setIcon( android.R.drawable.ic_menu_search);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch( item.getItemId() ) {
		
		case 0: {
			Intent data = new Intent();
			// Empty URL and name mark the choice of no lyrics; SongFileName is echoed back from
			// the launching intent.
			data.putExtra("LyrURL", "");
			data.putExtra("LyrName", "");
			data.putExtra("SongFileName", songFileName);
			setResult(RESULT_OK, data);
			finish();
			break;
		}

		}
		
		return super.onOptionsItemSelected(item);
	}

    final void startSearch(){
    	
    	if(!MusicUtils.isNetworkConnected(this)){
    		Toast.makeText(this, "No network connection is available, please connect to internet to search lyrics", Toast.LENGTH_LONG).show();
    		return;
    	}

    	// Not cancelable, so the user cannot dismiss it with back while the search runs; it is
    	// passed to the thread together with this activity.
    	ProgressDialog dialog = new ProgressDialog(this, 0);
	    dialog.setTitle(R.string.search_lyrics);
	    dialog.setMessage(getString(R.string.searching_in_progress));
	    dialog.setCancelable(false);
	    dialog.show();

        // Each call replaces searchThread, so onDestroy joins only the most recently started
        // search.
        searchThread = new LyricsFetchThread(this, dialog);
        searchThread.start();
    }


}
