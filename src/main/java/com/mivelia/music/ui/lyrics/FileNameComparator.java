package com.mivelia.music.ui.lyrics;

import java.util.Comparator;

/**
 * Folder names in order, ignoring case.
 */
class FileNameComparator implements Comparator<String>
{
    @Override
    public int compare(String first, String second)
    {
        return first.compareToIgnoreCase(second);
    }
}
