package com.mivelia.music;

import android.content.Context;
import android.content.ServiceConnection;

/**
 * A connection to the playback service and the context that bound it, for unbindFromService.
 */
public class ServiceBinding {
	final Context context;
	final ServiceConnection connection;

	ServiceBinding(Context context, ServiceConnection connection) {
		this.context = context;
		this.connection = connection;
	}
}
