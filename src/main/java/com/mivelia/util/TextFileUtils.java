package com.mivelia.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Small text files of one entry a line (UTF-8), and the storage roots that lead the recent folders.
 */
public class TextFileUtils {

	/**
	 * The lines of the file; FileNotFoundException when it doesn't exist.
	 */
	public static String[] readLines(String path) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		}
		finally {
			reader.close();
		}
		return lines.toArray(new String[lines.size()]);
	}

	public static void writeLines(String path, String[] lines) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		try {
			for (String line : lines) {
				writer.write(line);
				writer.write('\n');
			}
		}
		finally {
			writer.close();
		}
	}

	/**
	 * The roots of the storage that holds music, each ending in '/'.
	 */
	public static HashSet<String> getStorageDirs() {
		HashSet<String> dirs = new HashSet<String>();
		dirs.add(Environment.getExternalStorageDirectory().getAbsolutePath() + '/');
		return dirs;
	}

	public static int indexOf(List<?> list, String path) {
		return list.indexOf(path);
	}
}
