/*
 * Builds the lyrics settings screen entirely in code and stores each choice in the default
 * SharedPreferences under a fixed key. A display category holds keep-screen-on, font size, three
 * colors and horizontal alignment; a search and download category holds save position and two
 * folder pickers filled from the top-level folders of external storage. prefListener is registered
 * after the screen is set in onCreate and unregistered in onDestroy, so it only receives changes
 * while the activity exists.
 */
package com.mivelia.music.ui.lyrics;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.mivelia.reader.colorpicker.ColorPickerPreference;
import com.mivelia.zikiplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreferenceZPActivity extends PreferenceActivity {

	/**
	 * Parallel arrays: ALIGN_VALUES[i] is the stored string for ALIGN_MODES[i], so "center" at
	 * index 1 maps to Paint.Align.CENTER; reordering one without the other changes which alignment
	 * a saved value selects.
	 */
	public static final String[] ALIGN_VALUES = {"left", "center", "right"};
	public static final Paint.Align[] ALIGN_MODES = {Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT};

	
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly, so a listener
     * referenced nowhere else could be garbage-collected and stop firing.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PreferenceChangeListener(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is rebuilt on every onCreate, so the folder lists reflect storage at that
        // moment.
        setPreferenceScreen(buildPreferenceScreen());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(prefListener);     
    }

    @Override
    protected void onDestroy() {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.unregisterOnSharedPreferenceChangeListener(prefListener);
        super.onDestroy();
    }

    private PreferenceScreen buildPreferenceScreen() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        { 
            PreferenceCategory group = new PreferenceCategory(this);
            group.setTitle(R.string.lyrics_display);
            root.addPreference(group);

            {             
                CheckBoxPreference preference = new CheckBoxPreference(this);
                preference.setKey("screen_on");
                preference.setDefaultValue(false);
                preference.setTitle(R.string.keep_screen_on);
                preference.setSummary(R.string.keep_screen_on_desc);
                group.addPreference(preference);
            }
            
            {
                ListPreference preference = new ListPreference(this);
                // Fifty sizes starting at 10: index i holds i+10, giving "10" through "59", and
                // the default "20" sits at index 10. Entries double as values, so the size is
                // stored as a string.
                String[] entries = new String[50];
                for(int i = 0; i < 50; ++i) {
                	entries[i] = String.valueOf(i+10);
                }
                preference.setEntries(entries);
                preference.setEntryValues(entries);
                preference.setDefaultValue("20");
                preference.setDialogTitle(R.string.lyrics_font_size);
                preference.setKey("lyrics_font_size");
                preference.setTitle(R.string.lyrics_font_size);

                group.addPreference(preference);
            }
           
            {
                ColorPickerPreference preference = new ColorPickerPreference(this);
                preference.setKey("high_color");
                // getColor resolves the resource to an ARGB int when the screen is built, and that
                // int, not the resource id, becomes the picker's default.
                preference.setDefaultValue(getResources().getColor(R.color.lyrics_high_light));
                preference.setTitle(R.string.pf_highlight_color);
                group.addPreference(preference);
            }

            {
                ColorPickerPreference preference = new ColorPickerPreference(this);
                preference.setKey("low_color");
                preference.setDefaultValue(getResources().getColor(R.color.lyrics_low_light));
                preference.setTitle(R.string.pf_lowlight_color);
                group.addPreference(preference);
            }

            {
                ColorPickerPreference preference = new ColorPickerPreference(this);
                preference.setKey("bg_color");
                preference.setDefaultValue(getResources().getColor(R.color.lyrics_bg));
                preference.setTitle(R.string.pf_bg_color);
                group.addPreference(preference);
            }
            
            {
            	ListPreference preference = new ListPreference(this);
            	preference.setEntries(R.array.lyrics_align_horz);
             	// The labels from R.array.lyrics_align_horz must line up by index with
             	// ALIGN_VALUES, since ListPreference stores the value at the index of the chosen
             	// label; the default "center" must stay one of these values.
             	preference.setEntryValues(ALIGN_VALUES);
                preference.setDialogTitle(R.string.lyrics_align_mode);
                preference.setKey("lyrics_horz_align");
                preference.setDefaultValue("center");
                preference.setTitle(R.string.lyrics_align_mode);
                group.addPreference(preference);
            }
    	}    

        {   // new group of settings 
            PreferenceCategory group = new PreferenceCategory(this);
            group.setTitle(R.string.pf_cat_lyrics_search_download);
            root.addPreference(group);
            
            {
            	ListPreference preference = new ListPreference(this);
            	preference.setEntries(R.array.lyrics_save_pos);
            	// Entry values "1" and "2" pair by index with the labels in
            	// R.array.lyrics_save_pos; the stored value is the string, not a number.
            	preference.setEntryValues(new String[]{"1", "2"});
                preference.setDialogTitle(R.string.pf_lyrics_save_pos);
                preference.setKey("DownloadSavePos"); 
                preference.setDefaultValue("2");
                preference.setTitle(R.string.pf_lyrics_save_pos);
                group.addPreference(preference);
            }
            {
            	ListPreference preference = new ListPreference(this);
        		File sdCard =  Environment.getExternalStorageDirectory();
        		List<String> fileList = new ArrayList<String>();
        		// Unmounted or unreadable storage lists as null, which leaves the list empty.
        		File[] files = sdCard.listFiles();
        		// Only visible subfolders qualify: plain files and names beginning with a dot are
        		// skipped.
        		for( File f : ( files != null ) ? files : new File[0] ){
        			if( f.isDirectory() && f.getName().startsWith(".") == false ){
        				fileList.add( f.getName() );
        			}
        		}
        		Collections.sort(fileList, new FileNameComparator());
            	// Labels and values come from the same list, so the stored value is the bare name
            	// of a folder directly under external storage.
            	preference.setEntries(fileList.toArray(new String[fileList.size()]));
             	preference.setEntryValues(fileList.toArray(new String[fileList.size()]));
                preference.setDialogTitle(R.string.pf_lyrics_download_dir);
                preference.setKey("LyrDownloadDir"); 
                // If no folder named Lyrics exists, this default matches none of the entries, so
                // the dialog opens with nothing checked.
                preference.setDefaultValue("Lyrics");
                preference.setTitle(R.string.pf_lyrics_download_dir);
                group.addPreference(preference);
            }
            {
            	ListPreference preference = new ListPreference(this);
        		// Repeats the scan above independently, so both pickers offer the same folders but
        		// keep separate keys.
        		File sdCard =  Environment.getExternalStorageDirectory();
        		List<String> fileList = new ArrayList<String>();
        		// Unmounted or unreadable storage lists as null, which leaves the list empty.
        		File[] files = sdCard.listFiles();
        		for( File f : ( files != null ) ? files : new File[0] ){
        			if( f.isDirectory() && f.getName().startsWith(".") == false ){
        				fileList.add( f.getName() );
        			}
        		}
        		Collections.sort(fileList, new FileNameComparator());
            	preference.setEntries(fileList.toArray(new String[fileList.size()]));
             	preference.setEntryValues(fileList.toArray(new String[fileList.size()]));
                preference.setDialogTitle(R.string.pf_lyrics_search_dir);
                preference.setKey("LyrSearchDir"); 
                // Folder names from listFiles are never empty, so this default matches no entry
                // until the user picks a folder.
                preference.setDefaultValue("");
                preference.setTitle(R.string.pf_lyrics_search_dir);
                group.addPreference(preference);
            }
        }
        return root;
    }
}
