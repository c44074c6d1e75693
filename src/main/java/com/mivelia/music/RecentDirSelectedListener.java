package com.mivelia.music;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the folder chosen in the recent-folder spinner. Row 0 is the folder shown (addRecentDir
 * selects it after every opening), so only another row opens one; navigating stays true from that
 * opening until its own setSelection(0) comes back here.
 */
class RecentDirSelectedListener implements AdapterView.OnItemSelectedListener
{
    final FolderFragment fragment;

    RecentDirSelectedListener(final FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (position == 0) {
            fragment.navigating = false;
        }
        else if (!fragment.navigating) {
            fragment.navigating = true;
            fragment.openFolder((String) parent.getItemAtPosition(position));
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }
}
