/*
 * Small static helpers: length, user-name and email checks, JPEG and Base64 conversion,
 * string-array lookups, and a newline-separated keyword history kept in files read through
 * ActivityUtil. The two history methods work as a pair. addCacheArray appends a keyword only when
 * no existing line equals it. getCacheArray reads the same file back, filters it by substring and
 * reverses it, so the most recent append comes first.
 */
package com.midelix.tutu.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Patterns;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.R;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Input checks, byte conversions, array lookups and the keyword history files under the tutu
 * directory.
 */
public class DataUtil {

	/** True when s has from min to max characters. */
	public static boolean checkStringLength(String s, int min, int max) {
		// Both bounds are inclusive. With min 6 and max 16, "abc123" (6 characters) passes, a
		// 17-character string fails, and null always fails.
		return s != null && s.length() >= min && s.length() <= max;
	}

	/** Letters, digits, underscore and CJK characters only. */
	public static boolean isUserName(String s) {
		// matches() needs the whole string to fit. The + rejects an empty string, and any space or
		// punctuation other than underscore also fails.
		return s != null && s.matches("[\\w\\u4e00-\\u9fa5]+");
	}

	public static boolean isEmail(String s) {
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	public static boolean compareStrings(String s1, String s2) {
		return TextUtils.equals(s1, s2);
	}

	/** JPEG bytes of the bitmap; a null bitmap throws. */
	public static byte[] BitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting, and JPEG output carries no alpha channel.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public static String base64ByteToString(byte[] b) {
		// Base64 output is plain ASCII, so turning the encoded bytes into a String with the
		// default charset loses nothing.
		return new String(Base64.encodeBase64(b));
	}

	/** Index of val in arr, or 0 when it is absent, so the result is always a valid position. */
	public static int getArrayKeyByVal(String[] arr, String val) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].equals(val)) {
				return i;
			}
		}
		// For arr {"a","b"} and val "c" this returns 0, the same as a match on "a", so callers
		// cannot tell absence from the first entry.
		return 0;
	}

	/** Gender key "0"/"1"/"2" to its label in R.array.sex. */
	public static String getUserGenderByKey(String key) {
		// parseInt throws NumberFormatException for a non-numeric key, and a key past the array's
		// last index throws ArrayIndexOutOfBoundsException. Tutu.context must be set before this
		// is called.
		return Tutu.context.getResources().getStringArray(R.array.sex)[Integer.parseInt(key)];
	}

	/**
	 * The history lines of file (under the tutu directory) that contain keyword, newest first;
	 * all of them when keyword is empty. A missing file gives an empty list.
	 */
	public static List<String> getCacheArray(String file, String keyword) {
		List<String> list = new ArrayList<String>();
		String content = ActivityUtil.readfileFromLocal(file);
		if (content == null) {
			return list;
		}
		// Empty lines are skipped. Inserting at index 0 reverses the file order, so a file with
		// lines a, b, c gives the list c, b, a.
		for (String line : content.split("\n")) {
			if (line.length() > 0 && (TextUtils.isEmpty(keyword) || line.contains(keyword))) {
				list.add(0, line);
			}
		}
		return list;
	}

	/** Appends keyword as a line of file (under the tutu directory) unless it is already there. */
	public static void addCacheArray(String keyword, String file) throws IOException {
		String content = ActivityUtil.readfileFromLocal(file);
		if (content != null) {
			for (String line : content.split("\n")) {
				// The match is exact and case-sensitive, so "Tea" and "tea" are stored as two
				// separate lines.
				if (line.equals(keyword)) {
					return;
				}
			}
		}
		File f = ActivityUtil.getTempFile(file);
		// Append mode keeps earlier entries. Each keyword is ended with a newline, so
		// getCacheArray splits it back out as a single line.
		FileWriter fw = new FileWriter(f, true);
		fw.write(keyword + "\n");
		fw.close();
	}
}
