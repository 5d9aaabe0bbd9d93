/*
 * Computes SHA-1 over the chunks in order. On any failure it returns an empty array, which cannot
 * match a 20-byte stored digest.
 */
package net.prisanex.offers;

import java.security.MessageDigest;

final class Signer {

	static byte[] sign(Chunk... chunks) {
		byte[] result;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			for (Chunk chunk : chunks) {
				digest.update(chunk.data, chunk.offset, chunk.length);
			}
			result = digest.digest();
		} catch (Throwable e) {
			result = new byte[0];
		}
		return result;
	}

}
