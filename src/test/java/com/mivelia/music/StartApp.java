/*
 * Plays out a first start of the app on a small screen: three songs go into MediaStore as the
 * media scanner would, the shadow media player reports 30 s sources, the network reads as
 * connected Wi-Fi, the playback service is bound in-process and a stub lyrics server is started
 * and set in preferences. It then resolves the manifest's launcher activity, starts it, runs the
 * main thread's pending work and draws the window to target/screens/start.png. The server is
 * stopped in finally even when a step throws.
 */
package com.mivelia.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.LyricsServer;

/**
 * README's start (mvn -B -q test -Dtest=StartApp): the host's part, which a device and its media
 * scanner would do, then the manifest's launcher activity, drawn to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp
{
    /**
     * Each entry is title, artist and album; the file goes under Music/ plus the artist's folder.
     */
    static final String[][] SONGS = {
        {"Morning Light", "Ada Stone", "First Light"},
        {"River Song", "Ben Harrow", "Low Water"},
        {"Night Train", "Cora Vale", "Sleepers"}};

    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        for (String[] song : SONGS) {
            ContentValues values = new ContentValues();
            values.put("_display_name", song[0] + ".mp3");
            values.put("relative_path", "Music/" + song[1] + "/");
            values.put("title", song[0]);
            values.put("artist", song[1]);
            values.put("album", song[2]);
            values.put("duration", 30000);
            values.put("is_music", 1);
            values.put("mime_type", "audio/mpeg");
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Any caller of ConnectivityManager sees an active, connected Wi-Fi network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), service.onBind(null));
        LyricsServer server = LyricsServer.start(0, new File("stubs/lyrics"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LyricsServer", server.baseUrl()).commit();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // The launcher activity is resolved from the manifest's MAIN and LAUNCHER entry rather
            // than named, so the test follows whatever the manifest declares.
            String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
            // Runs work posted during setup, such as media queries, before the window is drawn.
            shadowOf(Looper.getMainLooper()).idle();

            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, set by the w360dp-h640dp
            // qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // The NATIVE graphics mode renders real pixels into the bitmap.
            decor.draw(new Canvas(bitmap));
            new File("target/screens").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screens/start.png")) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        finally {
            server.stop();
        }
    }
}
