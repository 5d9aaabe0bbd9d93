/*
 * Writes and reads a long as eight big-endian bytes; putLong always fills indices 0 to 7.
 */
package net.prisanex.offers;

final class ByteUtils {

	static void putLong(byte[] data, long value) {
		for (int i = 7; i >= 0; i--) {
			data[i] = (byte)value;
			value >>>= 8;
		}
	}

	static long getLong(byte[] data, int offset) {
		long result = 0;
		for (int i = 0; i < 8; i++) {
			result = (result << 8) | (data[offset + i] & 0xff);
		}
		return result;
	}

}
