/*
 * Static helpers that read CPU facts from text. A file filter picks entries named cpu plus digits,
 * readCounterFile turns a "0-N" range line into a count, and readCpuMhz finds the "cpu MHz" line
 * in a byte buffer and hands it to parseNumberAt for the integer part. Unmatched or unreadable
 * input yields -1.
 */
package app.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class CpuInfoUtils {
	/**
	 * Accepts "cpu" followed only by digits, such as cpu0 or cpu12; "cpufreq" fails at 'f', and
	 * plain "cpu" passes because the loop has nothing to check.
	 */
	public static final FileFilter cpuDirFilter = new FileFilter() {
		@Override
		public final boolean accept(File pathname) {
			String names = pathname.getName();
			if (!names.startsWith("cpu")) {
				return false;
			}
			for (int i = 3; i < names.length(); i++) {
				if (!Character.isDigit(names.charAt(i))) {
					return false;
				}
			}
			return true;
		}
	};
	public static int initialValue = 1;
	public static boolean enabled = false;

	/**
	 * Takes the first digit run at or after offset on the same line; a newline or the buffer end
	 * before any digit gives -1. For "cpu MHz : 1804.000" it stops at '.' and returns 1804.
	 */
	public static int parseNumberAt(byte[] array, int offset) {
		int start = -1;

		for (int i = offset; i < array.length; i++) {
			if (array[i] == '\n') {
				return -1;
			} else if (Character.isDigit(array[i])) {
				start = i;
				break;   // found the number start offset
			}
		}

		if (start == -1) {
			return -1;
		}

		int end = start + 1;
		// advance to the number end or the end
		while (end < array.length) {
			if (Character.isDigit(array[end])) {
				end++;
			} else {
				break;
			}
		}

		return Integer.parseInt(new String(array, 0, start, end - start));
	}

	public static int readCounterFile(String path) {
		FileInputStream is = null;
		try {
			is = new FileInputStream(path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = reader.readLine();
			reader.close();
			int result;
			// "0-7" gives 7 + 1 = 8; a lone "0" or a range like "2-5" gives -1.
			if (line != null && line.matches("0-[\\d]+$")) {
				result = Integer.valueOf(line.substring(2)) + 1;
			} else {
				result = -1;
			}
			return result;
		} catch (IOException ex) {
			return -1;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static int readCpuMhz(FileInputStream is) {
		byte[] buf = new byte[1024];
		try {
			int len = is.read(buf);
			for (int i = 0; i < len; i++) {
				// Line starts are the buffer's first byte and each byte after a newline; a match
				// of all seven characters of "cpu MHz" parses from there. Only one read of up to
				// 1024 bytes is searched.
				if (buf[i] == '\n' || i == 0) {
					if (buf[i] == '\n') i++;
					for (int j = i; j < len; j++) {
						int k = j - i;
						if (buf[j] != "cpu MHz".charAt(k)) {
							break;
						}
						if (k == "cpu MHz".length() - 1) {
							return parseNumberAt(buf, j);
						}
					}
				}
			}

		} catch (IOException | NumberFormatException ignored) {
		}
		return -1;
	}
}
