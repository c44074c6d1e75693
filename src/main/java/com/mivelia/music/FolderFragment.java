/*
 * Shows the device's music as a folder tree that the user can browse and play from. A media store
 * query for music tracks starts when the activity is created, and onCursorLoaded rebuilds the
 * library from the returned rows and opens the starting folder. Each navigation in this file goes
 * through openFolder, which moves the library, refreshes the subfolder list and puts the path at
 * the top of the recent-directory spinner. List positions are shared by subfolders and tracks,
 * with subfolders first, so the play actions compare a position with the subfolder count. Recent
 * directories are kept in a text file in app storage, and the last played folder in default shared
 * preferences.
 */
package com.mivelia.music;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.mivelia.util.TextFileUtils;
import com.mivelia.zikiplayer.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class FolderFragment extends Fragment
	implements View.OnClickListener, AdapterView.OnItemClickListener {
	
    protected Boolean navigating = false;
    FolderListAdapter folderAdapter;
    ArrayAdapter recentDirAdapter;
    MusicLibrary library = new MusicLibrary();
    /**
     * Names of the current folder's subfolders, rebuilt by openFolder; they hold list positions 0
     * to size-1 and the current folder's tracks follow.
     */
    List subFolders = new ArrayList();
	
    private Spinner recentDirSpinner;
    private ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.media_lib_folder_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requests the id, file path and album id of each row flagged as music; these are the
		// three columns onCursorLoaded reads by name.
		new MediaQueryTask(this, getActivity().getContentResolver()).startQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {"_id", "_data", "album_id"},
				"is_music=1", null, null, true);
		
		getView().findViewById(R.id.back).setOnClickListener(this);
		recentDirSpinner = (Spinner) getView().findViewById(R.id.spinner_recent_dir);
		// Must run before setAdapter because it is what creates recentDirAdapter.
		populateRecentDirs();
		recentDirSpinner.setAdapter(recentDirAdapter);
		recentDirSpinner.setOnItemSelectedListener(new RecentDirSelectedListener(this));

    	listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new FolderLongClickListener(this));
        
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void showPopupMenu(int position) {
    	selectedPosition = position;
        // getChildAt takes an index among the visible rows, so the adapter position is offset by
        // the first visible one: position 12 with row 10 at the top anchors to child 2.
        View anchor = listView.getChildAt(position - listView.getFirstVisiblePosition());
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.getMenuInflater().inflate(R.menu.popup_media_lib_folder, popup.getMenu());
        // Recursive play is offered only when the current folder has subfolders, and folder play
        // only when the pressed row is a subfolder rather than a track.
        if (subFolders.size() == 0) {
            popup.getMenu().removeItem(R.id.play_all_recursively);
        }
        if (position >=  subFolders.size()) {
            popup.getMenu().removeItem(R.id.play_selected_folder);
        }
        popup.setOnMenuItemClickListener(new PopupMenuClickListener(this));
        popup.show();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        
        MenuInflater inflater = new MenuInflater(getActivity());            
        inflater.inflate(R.menu.popup_media_lib_folder, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
        // Clears group 0 and inflates the menu again so each prepare starts from the full item set
        // before the removals below.
        menu.removeGroup(0);
        
        MenuInflater inflater = new MenuInflater(getActivity());
        inflater.inflate(R.menu.popup_media_lib_folder, menu);
        menu.removeItem(R.id.play_selected_folder);
        if (subFolders.size() == 0) {
            menu.removeItem(R.id.play_all_recursively);
        }
        // Options-menu actions apply to the folder itself: a position equal to the subfolder count
        // is the first track row, so play_all starts at track 0 and play_all_recursively starts at
        // this folder's first track.
        selectedPosition = subFolders.size();
        if (library.currentFolder.tracks.size() == 0) {
            menu.removeItem(R.id.play_all);
        }
        
        super.onPrepareOptionsMenu(menu);
	}
	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            case R.id.play_selected_folder:
            	playFolder(selectedPosition);
                break;
            case R.id.play_all_recursively:
            	playAllRecursively(selectedPosition);
                break;
            case R.id.play_all:
            	onItemActivated(selectedPosition);
                break;
            default:
                break;
        }
        return true;
    }
	
	private void populateRecentDirs() {
		ArrayList recentDirs = readRecentDirs();
        recentDirAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
        recentDirAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        for (String dir : (ArrayList<String>) recentDirs) {
        	recentDirAdapter.add(dir);
        }
	}
	
	/**
	 * Keeps the non-empty lines of RecentDir.txt, then moves each storage root to the front,
	 * dropping any earlier copy; roots come from a HashSet, so their order follows its iteration
	 * and the last one visited ends up first. A missing file skips the root step and yields an
	 * empty list; other read errors are logged and the list is returned as built so far.
	 */
	private ArrayList readRecentDirs() {
        ArrayList recentDirs = new ArrayList();
        try {
            String file = getActivity().getFileStreamPath("RecentDir.txt").getAbsolutePath();
            String[] lines = TextFileUtils.readLines(file);
            for (String s : lines) {
                if (s.length() != 0) {
                	recentDirs.add(s);
                }
            }
            
            HashSet usbRoots = TextFileUtils.getStorageDirs();
            for (Object usbRoot : usbRoots) {
                String s = (String)usbRoot;
                int index = TextFileUtils.indexOf(recentDirs, s);
                if (index != -1) {
                	recentDirs.remove(index);
                }
                recentDirs.add(0, s);
            }
        } catch (FileNotFoundException e) {
            // No recent directories saved yet.
        } catch (IOException e) {
            Log.i("OpenFileFragment", "Failed to read recentdir.txt");
        }
        return recentDirs;		
	}
	
    /**
     * Refreshes only the spinner and does not write the file; the path is persisted only once
     * saveRecentDir runs. With eight entries, a new path makes nine and the last is dropped, while
     * a path already listed is moved to the front instead of being duplicated.
     */
    private void addRecentDir(String path) {
        ArrayList dirs = readRecentDirs();
        dirs.remove(path);
        dirs.add(0, path);
        if (dirs.size() > 8) {
        	dirs.remove(dirs.size() - 1);
        }
        recentDirAdapter.clear();
        for (Object o : dirs) {
            String s = (String)o;
            recentDirAdapter.add(s);
        }
        recentDirAdapter.notifyDataSetChanged();
        recentDirSpinner.setSelection(0);
    }
    
    /**
     * The subfolder list is rebuilt before notifyDataSetChanged so the list redraws with the new
     * folder; folderAdapter is first set in onCursorLoaded, before its first call here.
     */
    void openFolder(String path) {
        library.navigateTo(path);
        subFolders.clear();
        subFolders.addAll(library.currentFolder.subFolders.keySet());
        addRecentDir(path);
        folderAdapter.notifyDataSetChanged();
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemActivated(position);
	}

	/**
	 * With 3 subfolders, position 1 opens the second subfolder by appending its name and a slash
	 * to currentPath, keeping the trailing-slash form that navigateUp relies on; position 5 plays
	 * the current folder's tracks starting at index 2.
	 */
	private void onItemActivated(int position) {
        if (position < subFolders.size()) {
            String folder = (String)subFolders.get(position);
            openFolder(library.currentPath + folder + '/');
        }
        else {
            saveLastPlayFolder();
            PlayerUtils.playAll(getActivity(), library.getTrackIds(), position - subFolders.size());
        }
		
	}

	private int selectedPosition;
	
	/**
	 * Saves the last played folder before opening the subfolder, so it records the folder the user
	 * was in; it then plays every track under the folder now current, from the first.
	 */
	private void playFolder(int position) {
		saveLastPlayFolder();
		if (position < subFolders.size()) {
            String folder = (String)subFolders.get(position);
            openFolder(library.currentPath + folder + '/');
		}
		PlayerUtils.playAll(getActivity(), library.getAllTrackIds(), 0);
	}
	
    /**
     * Plays every track under the current folder. For a track row the start is where that track's
     * id sits in the full list: with 2 subfolders, position 4 looks up this folder's track 2.
     * Folder rows, a track index past the end or an id not found start at 0.
     */
    private void playAllRecursively(int position) {
		saveLastPlayFolder();
		long[] list = library.getAllTrackIds();
		int startIndex = 0;
        if (position >= subFolders.size()) {
        	position -= subFolders.size();
        	if (position < library.currentFolder.tracks.size()) {
        		long id = ((TrackEntry)library.currentFolder.tracks.get(position)).id;
        		for (int i = 0; i < list.length; i++) {
        			if (list[i] == id) {
        				startIndex = i;
        				break;
        			}
        		}
        	}
        }
        PlayerUtils.playAll(getActivity(), list, startIndex);
    }
	
    /**
     * Writes both the recent-directory file and the PlayFolderLast preference that onCursorLoaded
     * reads to choose the starting folder.
     */
    private void saveLastPlayFolder() {
    	saveRecentDir(library.currentPath);
    	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("PlayFolderLast", library.currentPath).commit();
	}
	
	
    private void saveRecentDir(String path) {
        ArrayList dirs = readRecentDirs();
        dirs.remove(path);
        dirs.add(0, path);
        if (dirs.size() > 8) {
            dirs.remove(dirs.size() - 1);
        }
        String file = getActivity().getFileStreamPath("RecentDir.txt").getAbsolutePath();
        try {
            TextFileUtils.writeLines(file, (String[])dirs.toArray(new String[dirs.size()]));
        }
        catch (FileNotFoundException ex) {
            Log.e( "OpenFileFragment", "Failed to RecentDir.txt", ex);
        }
        catch (IOException ex) {
            Log.e( "OpenFileFragment", "Failed to RecentDir.txt", ex);
        }
    }

	@Override
	public void onClick(View view) {
	    switch (view.getId()) {
		    case R.id.back:
		    	navigating = false;
		    	navigateUp();
		        break;
		    default:
		        break;
	    }
	}

    /**
     * Returns true only when it moved up a level, which lets the activity decide whether back
     * should close it. For "/mnt/sdcard/Music/" the last slash before the trailing one is at index
     * 11, so "/mnt/sdcard/" opens; at the root, for a path of one character or for one with no
     * inner slash it returns false.
     */
    public Boolean navigateUp() {
         Boolean result = false;

        String path = this.library.currentPath;
        if (!path.equals(library.getRootPath()) && path.length() > 1) {
            int i = path.substring(0, path.length() - 1).lastIndexOf('/');
            if (i == -1) {
            	result = false;
            }
            else {
            	result = true;
            	openFolder(path.substring(0, i + 1));
            }
        }
        return result;
    }

	protected void onCursorLoaded(Cursor data) {
		
		int column_data = data.getColumnIndex("_data");
		int column_id = data.getColumnIndex("_id");
		int column_album_id = data.getColumnIndex("album_id");
		
		// Replaces the library with one built from every cursor row and moves it to the root
		// before the adapter is created.
		library = new MusicLibrary();
        Date dt = new Date();
        long start = dt.getTime();
		while (data.moveToNext()) {
			String path = data.getString(column_data);
			long id = data.getLong(column_id);
			long album_id = data.getLong(column_album_id);
			library.addTrack(path, id, album_id);
		}
		dt = new Date();
		Log.e("TEST", "Cost " + (dt.getTime() - start));
		library.navigateTo(library.getRootPath());

    	folderAdapter = new FolderListAdapter(getActivity(), this);
        listView.setAdapter(folderAdapter);
        
        // The start path is the START_PATH extra if present, else the last played folder when it
        // lies under the root, else the root itself.
        String initPath = getActivity().getIntent().getStringExtra("START_PATH");
        if (TextUtils.isEmpty(initPath)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        	initPath = library.getRootPath();
        	String playFolder = sp.getString("PlayFolderLast", initPath);
        	if (playFolder.startsWith(initPath)) {
        		initPath = playFolder;
        	}
        }
        openFolder(initPath);
		
	}
	
}
