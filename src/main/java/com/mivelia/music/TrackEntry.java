package com.mivelia.music;

/**
 * A track of a folder in MusicLibrary: its MediaStore id and the file name the folder page shows.
 */
public class TrackEntry {
	final long id;
	final String name;

	TrackEntry(long id, String name) {
		this.id = id;
		this.name = name;
	}
}
