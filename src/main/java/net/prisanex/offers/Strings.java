/*
 * Small string helpers; toBytes maps null to an empty array instead of failing.
 */
package net.prisanex.offers;

import java.nio.charset.StandardCharsets;

final class Strings {

	static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	static String normalize(String s) {
		return s == null ? "" : s.trim();
	}

	/**
	 * Uses binary units with one decimal. For example, 2411724 bytes is 2411724 / 1048576, which
	 * formats as 2.3MB, and 1023 stays 1023B.
	 */
	static String formatSize(long bytes) {
		String result;
		if (bytes < 1024) {
			result = bytes + "B";
		} else if (bytes < 1024 * 1024) {
			result = String.format("%.1fKB", bytes / 1024.0);
		} else {
			result = String.format("%.1fMB", bytes / (1024.0 * 1024.0));
		}
		return result;
	}

	static byte[] toBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

}
