/*
 * Hosts the media library pages in a swipeable pager with a page indicator and holds a binding to
 * the playback service from creation until destruction. The opening page comes from the intent, or
 * from the page saved at the last stop, and the back key is offered to the folder page first so it
 * can climb directories before the activity closes. Losing the service connection finishes the
 * activity.
 */
package com.mivelia.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.mivelia.zikiplayer.R;
import com.viewpagerindicator.PageIndicator;

public class MediaLibActivity extends
    FragmentActivity implements ServiceConnection {

	private MediaPagerAdapter pagerAdapter;
	private ViewPager pager;
	private PageIndicator indicator;
	private ServiceBinding serviceBinding;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_lib);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The returned binding is kept so onDestroy can release it.
		serviceBinding = PlayerUtils.bindToService(this, this);
		
		pagerAdapter = new MediaPagerAdapter(this, getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		
		indicator = (PageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		
		// A page extra of -1 restores the page saved in onStop; any value outside the adapter's
		// range, such as 7 with fewer pages, falls back to page 0.
		int page = getIntent().getIntExtra("page", 0);
		if (page == -1) {
			page = PreferenceManager.getDefaultSharedPreferences(this).getInt("lastOpenedPage", 0);
		}
		if (page < 0 || page >= pagerAdapter.getCount()) {
			page = 0;
		}

		indicator.setCurrentItem(page);
		
	}
	
	@Override
	protected void onDestroy() {
		PlayerUtils.unbindFromService(serviceBinding);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Page index 3 is treated as the folder page and its fragment is cast to FolderFragment.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The folder page handles back itself while it can still go up a level
			if (pager.getCurrentItem() == 3) {
				consumed = ((FolderFragment)pagerAdapter.getFragment(3)).navigateUp();
			}
			if (!consumed){
				// When nothing consumed back, the activity closes with RESULT_CANCELED and hands
				// back its own launching intent.
				setResult(Activity.RESULT_CANCELED, getIntent());
				finish();
				consumed = true;
			}
		}
		else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	protected void onStop() {
		// Saved here so a later launch with page -1 reopens the same page.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("lastOpenedPage", pager.getCurrentItem()).commit();
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		finish();
	}
}
