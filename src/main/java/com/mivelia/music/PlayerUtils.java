package com.mivelia.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class PlayerUtils {

	/**
	 * Starts the playback service and binds the connection to it; null when it can't be bound.
	 */
	public static ServiceBinding bindToService(Activity activity, ServiceConnection connection) {
		Intent intent = new Intent(activity, MediaPlaybackService.class);
		activity.startService(intent);
		if (activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			return new ServiceBinding(activity, connection);
		}
		return null;
	}

	public static void unbindFromService(ServiceBinding binding) {
		if (binding != null) {
			binding.context.unbindService(binding.connection);
		}
	}

	/**
	 * Hands the list to the service, which plays it from position, and opens the now-playing
	 * screen.
	 */
	public static void playAll(Context context, long[] list, int position) {
		Intent intent = new Intent(context, MediaPlaybackService.class);
		intent.putExtra("list", list);
		intent.putExtra("position", position);
		context.startService(intent);
		context.startActivity(new Intent(context, MediaPlaybackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
