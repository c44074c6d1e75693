/*
 * Keeps search results in order with no repeated url. Items parsed from the server's XML are
 * appended unless their url is already present, and promoteOrAdd puts an item at the front. Urls
 * are compared exactly, by a linear scan.
 */
package com.mivelia.music.lyrics;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Search results in order, at most one per url.
 */
public class LyricsSearchResults extends ArrayList<LyricsItem>
{
    public void addUnique(final LyricsItem item) {
        if (this.indexOfUrl(item.url) < 0) {
            this.add(item);
        }
    }
    
    /**
     * Adds the items of "<results><item url=... name=.../>...</results>".
     */
    public void loadFromXml(final String xml) throws Exception {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Attributes are read without a namespace; other tags and text are skipped.
            if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                final LyricsItem item = new LyricsItem();
                item.url = parser.getAttributeValue(null, "url");
                item.saveFileName = parser.getAttributeValue(null, "name");
                this.addUnique(item);
            }
        }
    }
    
    /**
     * Moves the item with this url to the front, or adds one there.
     */
    public void promoteOrAdd(final String file) {
        // With urls [a, b, c], promoteOrAdd("c") gives [c, a, b], and promoteOrAdd("d") gives [d,
        // a, b, c], with d's name taken from its file name.
        final int index = this.indexOfUrl(file);
        LyricsItem item;
        if (index >= 0) {
            item = this.remove(index);
        }
        else {
            item = new LyricsItem();
            item.url = file;
            item.saveFileName = new File(file).getName();
        }
        this.add(0, item);
    }
    
    /**
     * Returns the first index whose url equals the given one, or -1.
     */
    private int indexOfUrl(final String url) {
        for (int i = 0; i < this.size(); ++i) {
            if (this.get(i).url.equals(url)) {
                return i;
            }
        }
        return -1;
    }
}
