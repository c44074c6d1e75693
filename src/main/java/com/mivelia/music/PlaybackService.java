package com.mivelia.music;

import android.os.RemoteException;

/**
 * What the screens ask of the playback service through its binder. The service runs in the app's
 * process; RemoteException is kept so that callers treat it as a remote call.
 */
public interface PlaybackService {
	long getPosition() throws RemoteException;
	long getDuration() throws RemoteException;
	void seek(long position) throws RemoteException;
	boolean isPlaying() throws RemoteException;
	void play() throws RemoteException;
	void pause() throws RemoteException;
	void next() throws RemoteException;
	void prev() throws RemoteException;
	String getPath() throws RemoteException;
	String getTrackName() throws RemoteException;
	String getArtistName() throws RemoteException;
	long getAlbumId() throws RemoteException;
}
