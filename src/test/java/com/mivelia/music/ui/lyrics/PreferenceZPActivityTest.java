/*
 * Opens PreferenceZPActivity under Robolectric and taps setting rows to open their dialogs. It
 * checks what lands in the default SharedPreferences and in the folder lists built from external
 * storage. The second test removes the external storage folder and expects the screen still to
 * open, with both folder lists empty.
 */
package com.mivelia.music.ui.lyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.mivelia.zikiplayer.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: picks land in SharedPreferences. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceZPActivityTest
{
    /** Taps the row of the setting with this key, as the user does, and gives the dialog it opens. */
    static AlertDialog open(PreferenceZPActivity activity, String key)
    {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        int position = 0;
        // Compares by identity to find the row that holds this preference, so positions follow the
        // adapter and not a fixed order.
        while (adapter.getItem(position) != activity.findPreference(key))
            position++;
        list.performItemClick(null, position, position);
        // the dialog's window attaches on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The dialog the preference showed is expected to be an AlertDialog.
        return (AlertDialog)((DialogPreference)activity.findPreference(key)).getDialog();
    }

    @Test
    public void colourAndListEntriesStored()
    {
        File storage = Environment.getExternalStorageDirectory();
        // The hidden folder is made so that the list can be checked for leaving it out.
        for (String name : new String[] {"Music", ".hidden", "lyrics", "Books"})
            new File(storage, name).mkdirs();
        PreferenceZPActivity activity = Robolectric.setupActivity(PreferenceZPActivity.class);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        AlertDialog dialog = open(activity, "high_color");
        ((SeekBar)dialog.findViewById(R.id.red)).setProgress(10);
        ((SeekBar)dialog.findViewById(R.id.green)).setProgress(200);
        ((SeekBar)dialog.findViewById(R.id.blue)).setProgress(30);
        // OK stores the three bars as one colour; idling runs what the click posts before the
        // read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Color.rgb(10, 200, 30) is 0xFF0AC81E: opaque, then 0x0A, 0xC8 and 0x1E.
        assertEquals(Color.rgb(10, 200, 30), preferences.getInt("high_color", 0));

        // Item 2 of the alignment list is expected to store right and to show Right as the
        // summary.
        open(activity, "lyrics_horz_align").getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("right", preferences.getString("lyrics_horz_align", null));
        assertEquals("Right", activity.findPreference("lyrics_horz_align").getSummary());

        // the folder lists: external storage's folders, hidden ones left out, sorted ignoring case
        assertArrayEquals(new String[] {"Books", "lyrics", "Music"}, ((ListPreference)activity.findPreference("LyrSearchDir")).getEntryValues());
    }

    @Test
    public void opensWithStorageUnmounted()
    {
        // Deleting the storage folder leaves the screen no folders to list.
        Environment.getExternalStorageDirectory().delete();
        PreferenceZPActivity activity = Robolectric.setupActivity(PreferenceZPActivity.class);
        assertEquals(0, ((ListPreference)activity.findPreference("LyrDownloadDir")).getEntryValues().length);
        assertEquals(0, ((ListPreference)activity.findPreference("LyrSearchDir")).getEntryValues().length);
    }
}
