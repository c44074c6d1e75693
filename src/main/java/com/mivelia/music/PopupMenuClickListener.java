package com.mivelia.music;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Hands a choice of the row's popup menu to the folder page, as its options menu does.
 */
class PopupMenuClickListener implements PopupMenu.OnMenuItemClickListener
{
    final FolderFragment fragment;

    PopupMenuClickListener(final FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        return fragment.onOptionsItemSelected(item);
    }
}
