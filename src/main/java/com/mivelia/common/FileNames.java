package com.mivelia.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FileNames
{
    /**
     * The last path segment of a URL or path, URL-decoded; "http://host/lyrics/A%20B.lrc" gives
     * "A B.lrc".
     */
    public static String getFileName(final String url) {
        final String name = url.substring(url.lastIndexOf('/') + 1);
        try {
            return URLDecoder.decode(name, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return name;
        }
    }
}
