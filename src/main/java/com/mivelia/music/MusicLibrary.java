package com.mivelia.music;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The folder tree of the tracks MediaStore holds, from "/", and the folder the page shows. Folder
 * paths end in '/'.
 */
public class MusicLibrary {

	static class Folder {
		final TreeMap<String, Folder> subFolders = new TreeMap<String, Folder>();
		final List<TrackEntry> tracks = new ArrayList<TrackEntry>();
	}

	final Folder root = new Folder();
	String currentPath = "/";
	Folder currentFolder = root;

	/**
	 * Files the track under the folders of its path. albumId plays no part in where it goes.
	 */
	public void addTrack(String path, long id, long albumId) {
		int slash = path.lastIndexOf('/');
		folderAt(path.substring(0, slash + 1)).tracks.add(new TrackEntry(id, path.substring(slash + 1)));
	}

	public void navigateTo(String path) {
		currentFolder = folderAt(path);
		currentPath = path;
	}

	/**
	 * The deepest folder that holds every track.
	 */
	public String getRootPath() {
		StringBuilder path = new StringBuilder("/");
		Folder folder = root;
		while (folder.tracks.isEmpty() && folder.subFolders.size() == 1) {
			String name = folder.subFolders.firstKey();
			path.append(name).append('/');
			folder = folder.subFolders.get(name);
		}
		return path.toString();
	}

	public long[] getTrackIds() {
		long[] ids = new long[currentFolder.tracks.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = currentFolder.tracks.get(i).id;
		}
		return ids;
	}

	/**
	 * The current folder's tracks, then those of its subfolders, in name order, down the tree.
	 */
	public long[] getAllTrackIds() {
		ArrayList<Long> list = new ArrayList<Long>();
		collectIds(currentFolder, list);
		long[] ids = new long[list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = list.get(i);
		}
		return ids;
	}

	private void collectIds(Folder folder, List<Long> ids) {
		for (TrackEntry track : folder.tracks) {
			ids.add(track.id);
		}
		for (Folder sub : folder.subFolders.values()) {
			collectIds(sub, ids);
		}
	}

	/**
	 * The folder of path, made (empty) where the tree has none.
	 */
	private Folder folderAt(String path) {
		Folder folder = root;
		for (String name : path.split("/")) {
			if (name.length() != 0) {
				Folder sub = folder.subFolders.get(name);
				if (sub == null) {
					sub = new Folder();
					folder.subFolders.put(name, sub);
				}
				folder = sub;
			}
		}
		return folder;
	}
}
