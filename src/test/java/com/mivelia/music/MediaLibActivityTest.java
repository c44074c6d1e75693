/*
 * Checks which pager page the library opens on, that back on the folder page first goes up to the
 * root and then finishes the activity, and that a tap on the artists list plays that artist's
 * songs. It reuses FolderFragmentTest's helpers to insert songs, build the library, tap rows and
 * check the play request.
 */
package com.mivelia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.mivelia.zikiplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library: which page opens, back on the folder page, a tap on a list page. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibActivityTest
{
    static int page(int extra) throws Exception
    {
        // library waits for the folder page's query; the pager's current item is the page that
        // opened.
        MediaLibActivity activity = FolderFragmentTest.library(new Intent().putExtra("page", extra)).get();
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void pageChoice() throws Exception
    {
        assertEquals(2, page(2));
        // An extra of 5 falls back to page 0.
        assertEquals(0, page(5));
        FolderFragmentTest.library(new Intent().putExtra("page", 4)).pause().stop();
        // With -1 the page left open on the last stop, 4, is reopened; a saved 9 is out of range
        // and gives page 0.
        assertEquals(4, page(-1));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("lastOpenedPage", 9).commit();
        assertEquals(0, page(-1));
    }

    @Test
    public void backGoesUpThenCloses() throws Exception
    {
        FolderFragmentTest.song("Rock/", "a.mp3");
        FolderFragmentTest.song("Rock/", "b.mp3");
        long d = FolderFragmentTest.song("Jazz/", "d.mp3");
        FolderFragment folders = FolderFragmentTest.folderPage(new Intent());
        MediaLibActivity activity = (MediaLibActivity) folders.getActivity();
        FolderFragmentTest.tap(folders, 1);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Row 1 is Rock/ (Jazz/ sorts first); the first back is handled by going up to the root
        // and leaves the activity open, the second finishes it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(folders.library.getRootPath(), folders.library.currentPath);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        // the artists page lists each artist once and plays the tapped one's songs
        MediaLibActivity artists = FolderFragmentTest.library(new Intent()).get();
        ListView list = (ListView) artists.findViewById(android.R.id.list);
        // Two rows, one per artist, though Rock/ has two songs; row 0 is Jazz/, whose only song is
        // d.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        FolderFragmentTest.assertPlayed(new long[] {d}, 0);
    }
}
