package com.mivelia.music;

import android.app.Activity;

public class MediaPlaybackActivity extends Activity {
}
