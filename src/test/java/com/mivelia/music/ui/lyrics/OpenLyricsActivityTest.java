/*
 * Drives OpenLyricsActivity under Robolectric, with a LyricsServer started on a free port before
 * each test and stopped after it. Each test sets the network state and opens the screen with an
 * intent naming the artist, title and song file. It then waits for the background search by
 * polling its progress dialog, and reads the list rows or the result intent. The song lives in a
 * temporary folder, so lyrics files made there count as local hits.
 */
package com.mivelia.music.ui.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivelia.zikiplayer.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.LyricsServer;

/** The search screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OpenLyricsActivityTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    LyricsServer server;
    String song;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the system pick a free port; baseUrl reports the one it got, which is stored
        // as the LyricsServer preference.
        server = LyricsServer.start(0, new File("stubs/lyrics"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("LyricsServer", server.baseUrl()).commit();
        song = folder.newFile("song.mp3").getPath();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    static void connect()
    {
        // Gives the activity an active, connected Wi-Fi network; without one, the last test
        // expects a toast and no search.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    OpenLyricsActivity open(String artist, String title)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenLyricsActivity.class)
            .putExtra("Artist", artist).putExtra("Title", title).putExtra("SongFileName", song);
        // setup runs the activity through create, start and resume, so a search begun on opening
        // is already under way on return.
        return Robolectric.buildActivity(OpenLyricsActivity.class, intent).setup().get();
    }

    /** Waits until the search thread has dismissed its progress dialog, its answer handled. */
    static void awaitSearch() throws InterruptedException
    {
        // Takes the first dialog shown since the last ShadowDialog.reset. Tests reset before a
        // second search so that this is not the earlier, already dismissed dialog.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        // Polls at most 200 times 50 ms, about 10 s, idling the main looper each time so that the
        // answer the thread posts gets handled.
        for (int i = 0; i < 200 && progress.isShowing(); i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    static String row(OpenLyricsActivity activity, int position)
    {
        ListView list = (ListView)activity.findViewById(R.id.listLyrics);
        // Builds the row's view from the adapter rather than from the laid-out list, and expects
        // it to be a TextView.
        return ((TextView)list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void webHitListedAndReturnedThenCached() throws Exception
    {
        connect();
        OpenLyricsActivity activity = open("Ben Harrow", "River Song");
        awaitSearch();
        ListView list = (ListView)activity.findViewById(R.id.listLyrics);
        // The no-lyrics row comes first and the web hit follows it.
        assertEquals(2, list.getCount());
        assertEquals("No suitable lyrics", row(activity, 0));
        assertEquals("Ben Harrow - River Song.lrc", row(activity, 1));
        list.performItemClick(null, 1, 1);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Spaces in the file name are sent as %20 in the URL.
        assertEquals(server.baseUrl() + "/lyrics/Ben%20Harrow%20-%20River%20Song.lrc", result.getStringExtra("LyrURL"));
        assertEquals("Ben Harrow - River Song.lrc", result.getStringExtra("LyrName"));
        assertEquals(song, result.getStringExtra("SongFileName"));
        assertTrue(activity.isFinishing());

        // the kept reply lists the hit again with the server gone, and no search starts
        server.stop();
        // Clearing the shown dialogs makes the null check below mean that reopening started no
        // progress dialog.
        ShadowDialog.reset();
        activity = open("Ben Harrow", "River Song");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Ben Harrow - River Song.lrc", row(activity, 1));
    }

    @Test
    public void localLyricsListedFirstWithoutSearch() throws Exception
    {
        connect();
        folder.newFile("Morning Light.lrc");
        OpenLyricsActivity activity = open("Ada Stone", "Morning Light");
        assertNull(ShadowDialog.getLatestDialog());
        // Without a web search, the list holds the local file and then the no-lyrics row.
        assertEquals(2, activity.adapter.getCount());
        assertEquals("Morning Light.lrc", row(activity, 0));
        assertEquals("No suitable lyrics", row(activity, 1));
    }

    @Test
    public void emptyAnswerShowsDialogThenSearchButton() throws Exception
    {
        connect();
        OpenLyricsActivity activity = open("Nobody", "Nothing Here");
        awaitSearch();
        assertEquals(activity.getString(R.string.no_lyrics_returned),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Only the no-lyrics row is left when the server lists nothing.
        assertEquals(1, activity.adapter.getCount());

        // Reset so that awaitSearch picks up the progress dialog of the new search.
        ShadowDialog.reset();
        ((EditText)activity.findViewById(R.id.artist_title)).setText("Cora Vale - Night Train");
        // The typed text starts a second search by button, and the matching file is expected on
        // row 1.
        activity.findViewById(R.id.search).performClick();
        awaitSearch();
        assertEquals("Cora Vale - Night Train.lrc", row(activity, 1));
    }

    @Test
    public void noNetworkThenMenuReturnsEmptyResult()
    {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        OpenLyricsActivity activity = open("Ben Harrow", "River Song");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No network connection"));
        assertNull(ShadowDialog.getLatestDialog());
        // The first menu item ends the screen with an OK result whose URL and name are empty,
        // keeping the song file name.
        shadowOf(activity).clickMenuItem(0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", result.getStringExtra("LyrURL"));
        assertEquals("", result.getStringExtra("LyrName"));
        assertEquals(song, result.getStringExtra("SongFileName"));
    }
}
