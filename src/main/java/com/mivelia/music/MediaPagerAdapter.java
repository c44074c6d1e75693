/*
 * Builds each page's fragment when the pager asks for it and records the one actually attached, so
 * other code can reach live pages through getFragment.
 */
package com.mivelia.music;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.mivelia.zikiplayer.R;

/**
 * The library's five pages: artists, albums, songs, folders (FolderFragment) and genres.
 */
public class MediaPagerAdapter extends FragmentPagerAdapter {

	private static final int[] TITLES = {R.string.page_artists, R.string.page_albums, R.string.page_songs,
			R.string.page_folders, R.string.page_genres};

	private final Context context;
	/**
	 * Filled by instantiateItem, which may hand back a fragment the FragmentManager already holds
	 * instead of a new one from getItem; each slot keeps whichever is attached.
	 */
	private final Fragment[] fragments = new Fragment[TITLES.length];

	public MediaPagerAdapter(Context context, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 3) {
			// Page 3 is the folder browser; every other index becomes a MediaListFragment that
			// picks its column by the same index.
			return new FolderFragment();
		}
		return MediaListFragment.newInstance(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		fragments[position] = (Fragment) super.instantiateItem(container, position);
		return fragments[position];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(TITLES[position]);
	}

	/**
	 * The live fragment of the page, or null before the pager has made it.
	 */
	public Fragment getFragment(int index) {
		return fragments[index];
	}
}
