/*
 * Drives the library's folder page through Robolectric against MediaStore rows inserted as the
 * media scanner would, each under Music/ plus a folder. Helpers build the activity and wait for
 * the page's adapter, read its rows with MediaStore's number suffix stripped, tap or long-press
 * rows and pick popup items. A play is checked by the last started service intent and the next
 * started activity. The tests cover listing, opening, going up, playing, long-press menus, recent
 * folders and the folder the page opens on.
 */
package com.mivelia.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.mivelia.zikiplayer.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** The library's folder page over MediaStore rows inserted as the media scanner would. */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest
{
    /**
     * The folder string ends in '/' and also becomes the artist; the new row's id is parsed from
     * the inserted URI.
     */
    static long song(String folder, String name)
    {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("relative_path", "Music/" + folder);
        values.put("title", name);
        values.put("artist", folder);
        values.put("is_music", 1);
        values.put("mime_type", "audio/mpeg");
        Application app = RuntimeEnvironment.getApplication();
        return ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
    }

    /** The library, once the folder page (when the pager has made it) has its query's answer. */
    static ActivityController<MediaLibActivity> library(Intent intent) throws InterruptedException
    {
        ActivityController<MediaLibActivity> library = Robolectric.buildActivity(MediaLibActivity.class, intent).setup();
        FolderFragment page = folderPage(library.get());
        // Polls up to 500 times, 10 ms apart (about 5 s), running the main looper each pass so the
        // query answer posted there can set folderAdapter; a null page ends the wait at once.
        for (int i = 0; i < 500 && page != null && page.folderAdapter == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return library;
    }

    static FolderFragment folderPage(MediaLibActivity activity)
    {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Position 3 of the pager adapter is the folder page, the same index the "page" extra asks
        // for below.
        return (FolderFragment) ((MediaPagerAdapter) pager.getAdapter()).getFragment(3);
    }

    static FolderFragment folderPage(Intent intent) throws InterruptedException
    {
        // The "page" extra of 3 opens the pager on the folder page, so the pager makes it before
        // it is looked up.
        return folderPage(library(intent.putExtra("page", 3)).get());
    }

    static List<Object> rows(FolderFragment page)
    {
        List<Object> rows = new ArrayList<>();
        // For example a-4821.mp3 reads as a.mp3, while folder rows such as Rock/ have no digits
        // before a dot and pass unchanged.
        for (int i = 0; i < page.folderAdapter.getCount(); i++) {
            // MediaStore adds a random number to each file name
            rows.add(((String) page.folderAdapter.getItem(i)).replaceAll("--?\\d+\\.", "."));
        }
        return rows;
    }

    static void tap(FolderFragment page, int position)
    {
        ((ListView) page.getView().findViewById(android.R.id.list)).performItemClick(null, position, position);
    }

    static void press(FolderFragment page, int position)
    {
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // The long-click listener is called directly with a null view; the looper is idled first
        // so pending list work has run.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    static void assertPlayed(long[] list, int position)
    {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> services = shadowOf(app).getAllStartedServices();
        // The newest started service carries the played ids as "list" and the start index as
        // "position"; the -1 default makes a missing extra fail.
        Intent service = services.get(services.size() - 1);
        assertArrayEquals(list, service.getLongArrayExtra("list"));
        assertEquals(position, service.getIntExtra("position", -1));
        // getNextStartedActivity takes the oldest queued activity off the queue, so each
        // assertPlayed expects one playback activity per play.
        assertEquals(MediaPlaybackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    static void choose(int itemId)
    {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the latest popup's listener with the item found by id, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void listsOpensGoesUpAndPlays() throws Exception
    {
        song("Jazz/", "d.mp3");
        long a = song("Rock/", "a.mp3");
        long b = song("Rock/", "b.mp3");
        long c = song("Rock/Live/", "c.mp3");
        String music = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music/";
        FolderFragment page = folderPage(new Intent());
        assertEquals(music, page.library.currentPath);
        // Music/ shows only its direct folders, sorted; Rock/Live/ appears only inside Rock/.
        assertEquals(List.of("Jazz/", "Rock/"), rows(page));

        tap(page, 1);
        assertEquals(List.of("Live/", "a.mp3", "b.mp3"), rows(page));
        // In Rock/ the rows are Live/, a.mp3 and b.mp3, so row 2 is b; the folder's own tracks a
        // and b are queued, without Live/'s c, starting at index 1.
        tap(page, 2);
        assertPlayed(new long[] {a, b}, 1);

        page.getView().findViewById(R.id.back).performClick();
        assertEquals(music, page.library.currentPath);
        // At the root navigateUp has nothing to go up to and returns false.
        assertFalse(page.navigateUp());

        // long press: a folder row plays that folder with its subfolders; a track row, all from it
        press(page, 1);
        choose(R.id.play_selected_folder);
        assertEquals(music + "Rock/", page.library.currentPath);
        // Choosing play on the Rock/ folder row opens that folder and queues a, b and c including
        // Live/, from index 0.
        assertPlayed(new long[] {a, b, c}, 0);
        press(page, 2);
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.play_selected_folder));
        choose(R.id.play_all_recursively);
        // Row 2 is b.mp3, so the recursive list a, b, c starts at its index 1.
        assertPlayed(new long[] {a, b, c}, 1);

        tap(page, 0);
        press(page, 0);
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertNull(menu.findItem(R.id.play_all_recursively));
        // In Live/ row 0 is c.mp3; with no subfolder under it the popup offers a single item.
        assertEquals(1, menu.size());
    }

    @Test
    public void recentFoldersAndLastPlayFolder() throws Exception
    {
        // Ten folders F0/ to F9/, one track each.
        for (int i = 0; i < 10; i++) {
            song("F" + i + "/", i + ".mp3");
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/", music = root + "Music/";
        FolderFragment page = folderPage(new Intent());
        // Rows sort as F0/ to F9/, so pass i opens Fi/, plays its only track and goes back up.
        for (int i = 0; i < 10; i++) {
            tap(page, i);
            tap(page, 0);
            page.navigateUp();
        }
        Spinner spinner = (Spinner) page.getView().findViewById(R.id.spinner_recent_dir);
        List<Object> recent = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            recent.add(spinner.getItemAtPosition(i));
        }
        // Music/ and the storage root lead the list, then recent folders newest first; of the ten
        // played only six are kept, F9/ down to F4/.
        assertEquals(List.of(music, root, music + "F9/", music + "F8/", music + "F7/", music + "F6/", music + "F5/", music + "F4/"), recent);

        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Entry 3 is F8/; the selection's effect runs once the looper is idled.
        assertEquals(music + "F8/", page.library.currentPath);
        assertEquals(List.of("8.mp3"), rows(page));

        // A new library with no extra opens at the last played folder, F9/; a START_PATH extra
        // wins over it.
        assertEquals(music + "F9/", folderPage(new Intent()).library.currentPath);
        assertEquals(music + "F2/", folderPage(new Intent().putExtra("START_PATH", music + "F2/")).library.currentPath);
    }
}
