/*
 * Runs the playback screen against a real MediaPlaybackService bound in-process, a shadow media
 * player that reports every source as 60 s long, and a stub lyrics server serving stubs/lyrics
 * whose base URL goes into the LyricsServer preference. song inserts a MediaStore row and can
 * write an .lrc where LyricsCrypto puts lyrics; play starts songs through PlayerUtils.playAll and
 * hands the queued intents to the service and activity by hand. Time moves by idling the main
 * looper's clock, and line draws the LyricsView to read its highlighted line. The tests cover
 * timed lyrics, seeking, display settings, offsets, chosen search results, background search and a
 * failed bind.
 */
package com.mivelia.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.mivelia.music.lrc.LyricsCache;
import com.mivelia.music.lyricsio.LyricsCrypto;
import com.mivelia.music.ui.lyrics.LyricsView;
import com.mivelia.music.ui.lyrics.OpenLyricsActivity;
import com.mivelia.zikiplayer.R;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.LyricsServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackActivityTest
{
    static final String LRC = "[00:01.00]one\n[00:05.00]two\n[00:09.00]three\n[00:13.00]four\n";
    Application app = RuntimeEnvironment.getApplication();
    MediaPlaybackService service;
    LyricsServer server;

    @Before
    public void setUp() throws Exception
    {
        // MediaInfo takes a duration and a preparation delay: 60000 ms long, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = Robolectric.setupService(MediaPlaybackService.class);
        // Binding to the service's component returns this instance's binder, so the activity
        // drives the same service the tests query.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), service.onBind(null));
        server = LyricsServer.start(0, new File("stubs/lyrics"));
        // Searches and downloads go to the stub through this preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LyricsServer", server.baseUrl()).commit();
    }

    @After
    public void tearDown()
    {
        // Each test starts its own server, so each is stopped here.
        server.stop();
    }

    /** A MediaStore song, as the media scanner would add it, with an .lrc beside it when lrc is given. */
    long song(String title, String artist, String lrc) throws Exception
    {
        ContentValues v = new ContentValues();
        v.put("_display_name", title + ".mp3");
        v.put("relative_path", "Music/");
        v.put("title", title);
        v.put("artist", artist);
        v.put("duration", 60000);
        v.put("is_music", 1);
        v.put("mime_type", "audio/mpeg");
        // The new row's id is the last segment of the inserted URI.
        long id = Long.parseLong(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v).getLastPathSegment());
        if (lrc != null) {
            // The .lrc is placed where LyricsCrypto.computeLyricsPath puts lyrics for the song's
            // file, with its folders made first.
            File file = new File(LyricsCrypto.computeLyricsPath(path(id), null, null));
            file.getParentFile().mkdirs();
            FileWriter out = new FileWriter(file);
            out.write(lrc);
            out.close();
        }
        return id;
    }

    String path(long id)
    {
        // _data is the full file path MediaStore recorded; the tests key LyricsCache and the
        // search extras on it.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_data"}, "_id=" + id, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** playAll, with the host delivering the started service intent. */
    MediaPlaybackActivity play(long... ids)
    {
        PlayerUtils.playAll(app, ids, 0);
        // The service was set up directly, so the start intent playAll queued is delivered by hand
        // before the activity it queued is built.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 0);
        return Robolectric.buildActivity(MediaPlaybackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    static void idle(long ms)
    {
        // idleFor moves the looper clock with no real wait, so playback position and the lyrics
        // refresh advance by exactly that many milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void await(BooleanSupplier done) throws InterruptedException
    {
        // Up to 200 rounds of 25 ms real sleep plus 5 ms of looper time, about 5 s, for work on
        // other threads such as downloads; the last check fails the test if still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The highlighted line after the view draws, or null. */
    static String line(MediaPlaybackActivity a)
    {
        LyricsView v = a.lyricsView;
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        // currentLine is read after the draw; a negative index means no line is highlighted.
        int i = getField(v, "currentLine");
        return (i < 0) ? null : getField(((List<?>) getField(v, "lines")).get(i), "text");
    }

    @Test
    public void playsWithLyricsInTimeAndSeeks() throws Exception
    {
        MediaPlaybackActivity a = play(song("Morning", "Ada", LRC));
        idle(6000);
        assertEquals("Morning", ((android.widget.TextView) a.findViewById(R.id.title)).getText().toString());
        assertNotNull(a.albumArtView.getDrawable());
        assertNotNull(a.backgroundAlbumArt);
        assertEquals("two", line(a));
        idle(4000);
        assertEquals("three", line(a));
        int h = getField(a.lyricsView, "lineHeight");
        // The scroll has passed two line heights but not three, so it is at the third line, index
        // 2.
        assertTrue(a.lyricsView.scrollOffset > 2 * h && a.lyricsView.scrollOffset < 3 * h);

        SeekBar bar = (SeekBar) a.findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        // The bar has 60 ms per step: 100 is 6000 ms and shows "two", 50 is 3000 ms and shows
        // "one", while dragging and before any seek.
        l.onProgressChanged(bar, 100, true);
        assertEquals("two", line(a));
        bar.setProgress(50);
        l.onProgressChanged(bar, 50, true);
        assertEquals("one", line(a));
        l.onStopTrackingTouch(bar);
        idle(2500);
        // Release seeks to 3000 ms; 2.5 s later the position is 5500 within 100 ms, back in "two".
        assertEquals(5500, service.getPosition(), 100);
        assertEquals("two", line(a));
    }

    @Test
    public void displaySettingsReachTheView() throws Exception
    {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("screen_on", true).putString("lyrics_font_size", "30")
            .putString("lyrics_horz_align", "left").putInt("high_color", 0xFFFF0000).commit();
        MediaPlaybackActivity a = play(song("Morning", "Ada", LRC));
        LyricsView v = a.lyricsView;
        // The size of 30 is scaled by the display density to pixels.
        assertEquals((int) (30 * app.getResources().getDisplayMetrics().density), (int) getField(v, "fontHeight"));
        assertEquals(Paint.Align.LEFT, getField(v, "alignMode"));
        assertEquals(0xFFFF0000, (int) getField(v, "highColor"));
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void earlierAndLaterAreStoredAndReloaded() throws Exception
    {
        long id = song("Morning", "Ada", LRC);
        MediaPlaybackActivity a = play(id);
        // At 4.6 s "one" is still highlighted, since "two" starts at 5 s.
        idle(4600);
        assertEquals("one", line(a));
        // Earlier stores an offset of +500, so 4.6 s shows the line of 5.1 s; two later steps of
        // 500 bring it to -500.
        shadowOf(a).clickMenuItem(R.id.menu_lyrics_earlier);
        assertEquals("two", line(a));
        assertEquals(500, LyricsCache.getOffset(path(id)));
        shadowOf(a).clickMenuItem(R.id.menu_lyrics_later);
        shadowOf(a).clickMenuItem(R.id.menu_lyrics_later);
        assertEquals(-500, LyricsCache.getOffset(path(id)));

        a.finish();
        // An activity built with no intent attaches to the same service, still playing; the stored
        // -500 is reloaded, so 5.3 s reads as 4.8 s ("one") and 6.3 s as 5.8 s ("two").
        MediaPlaybackActivity b = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
        idle(700);
        assertEquals("one", line(b));
        idle(1000);
        assertEquals("two", line(b));
        // a seek is offset too: 5460 ms shows the line of 4960
        SeekBar bar = (SeekBar) b.findViewById(R.id.seek_bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        // 91 steps of 60 ms is 5460 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 91, true);
        assertEquals("one", line(b));
    }

    @Test
    public void chosenSearchResultsAreLoaded() throws Exception
    {
        long id = song("River Song", "Ben Harrow", "[00:00.00]own lyrics\n");
        String path = path(id);
        MediaPlaybackActivity a = play(id);
        idle(3000);
        // The song's own .lrc has one line at 0 s.
        assertEquals("own lyrics", line(a));

        shadowOf(a).clickMenuItem(R.id.menu_search_lyrics);
        // The search menu starts OpenLyricsActivity for a result, passing the title and the song's
        // path.
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(OpenLyricsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("River Song", search.getStringExtra("Title"));
        assertEquals(path, search.getStringExtra("SongFileName"));

        // a web result: downloaded, saved, associated and shown
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("SongFileName", path)
            .putExtra("LyrURL", server.baseUrl() + "/lyrics/Ben%20Harrow%20-%20River%20Song.lrc"));
        // The download runs off the main thread, so the test waits for the association.
        await(() -> LyricsCache.getLyricsFile(path) != null);
        File saved = new File(LyricsCache.getLyricsFile(path));
        // The saved file is named from the URL's artist and title; its first line is then
        // highlighted.
        assertEquals("Ben Harrow - River Song.lrc", saved.getName());
        assertTrue(saved.exists());
        assertEquals("Down where the willows lean", line(a));

        // no suitable lyrics: cleared
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("SongFileName", path).putExtra("LyrURL", ""));
        // An empty LyrURL clears the lyrics at once, so no line is highlighted.
        assertNull(line(a));

        // a local file: associated and loaded by the refresh loop
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("SongFileName", path)
            .putExtra("LyrURL", path.replace(".mp3", ".lrc")));
        idle(1000);
        // A local path is associated at once and picked up by the refresh within 1 s.
        assertEquals("own lyrics", line(a));
    }

    @Test
    public void unassociatedSongsAreSearchedInTheBackground() throws Exception
    {
        // Three songs with no .lrc: the stub has lyrics for the first only, none for the second,
        // and the third is played after the server is stopped.
        long found = song("Night Train", "Cora Vale", null), none = song("Nowhere", "Nobody", null), offline = song("Elsewhere", "Nobody", null);
        MediaPlaybackActivity a = play(found, none, offline);
        // Starting playback searches for the current unassociated song in the background.
        await(() -> LyricsCache.getLyricsFile(path(found)) != null);
        assertTrue(new File(LyricsCache.getLyricsFile(path(found))).exists());
        idle(3500);
        assertEquals("Ticket in my pocket", line(a));

        a.findViewById(R.id.next).performClick();
        // A search with no result marks the song and shows a toast, leaving no file.
        await(() -> !LyricsCache.isUnassociated(path(none)));
        await(() -> app.getString(R.string.no_lyrics_returned).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LyricsCache.getLyricsFile(path(none)));

        server.stop();
        a.findViewById(R.id.next).performClick();
        await(() -> app.getString(R.string.lyrics_server_unreachable).equals(ShadowToast.getTextOfLatestToast()));
        // Unlike the no-result case, an unreachable server leaves the song unassociated.
        assertTrue(LyricsCache.isUnassociated(path(offline)));
    }

    @Test
    public void unboundServiceShowsErrorAndCloses()
    {
        // Binding to the service fails, so the activity has no service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MediaPlaybackService.class));
        MediaPlaybackActivity a = Robolectric.setupActivity(MediaPlaybackActivity.class);
        idle(0);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.service_start_error_msg), shadowOf(d).getMessage());
        // OK on the error dialog finishes the activity once the looper runs.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
    }
}
