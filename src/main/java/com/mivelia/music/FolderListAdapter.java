/*
 * Turns the fragment's subfolder list and its current folder's tracks into one run of rows,
 * reading both fields on every call instead of keeping copies, so the rows always follow what the
 * fragment last loaded.
 */
package com.mivelia.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The folder page's rows: the subfolders, then the current folder's tracks.
 */
class FolderListAdapter extends BaseAdapter
{
    final Context context;
    final FolderFragment fragment;

    FolderListAdapter(final Context context, final FolderFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.subFolders.size() + fragment.library.currentFolder.tracks.size();
    }

    @Override
    public Object getItem(final int position) {
        int folders = fragment.subFolders.size();
        if (position < folders) {
            // With 2 subfolders, position 4 is track index 2 (4 - 2); only folder rows get the
            // trailing slash.
            return fragment.subFolders.get(position) + "/";
        }
        return fragment.library.currentFolder.tracks.get(position - folders).name;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        if (view == null) {
            // Each row is one platform TextView, reused when the list hands an old one back.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view).setText((String) getItem(position));
        return view;
    }
}
