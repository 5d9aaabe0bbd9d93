/*
 * A slice of a byte array, set by offset and length; the array is shared, not copied.
 */
package net.prisanex.offers;

final class Chunk {
	final byte[] data;
	final int offset;
	final int length;

	Chunk(byte[] data) {
		this(data, 0, data.length);
	}

	Chunk(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

}
