/*
 * Passes a long press on to the fragment's popup menu for that row position.
 */
package com.mivelia.music;

import android.view.View;
import android.widget.AdapterView;

/**
 * Offers the folder page's play choices for the pressed row.
 */
class FolderLongClickListener implements AdapterView.OnItemLongClickListener
{
    final FolderFragment fragment;

    FolderLongClickListener(final FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        fragment.showPopupMenu(position);
        // Returning true consumes the press, so no ordinary item click follows it.
        return true;
    }
}
