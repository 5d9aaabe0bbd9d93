/*
 * Reads and writes a device-bound activation record made of an 8-byte big-endian count, a UTF-8
 * JSON payload, and a 20-byte SHA-1 over the count, the payload and the device key.
 */
package net.prisanex.offers;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;

final class ActivationStore {

	static ActivationRecord load(Context context, File file) {
		ActivationRecord result = null;
		try {
			byte[] data = Streams.readFile(file);
			// The last 20 bytes hold the digest, so a file shorter than 28 bytes is rejected; a
			// file cut to 27 bytes loads as null.
			int end = data.length - 20;
			if (end >= 8) {
				Chunk payload = new Chunk(data, 8, end - 8);
				byte[] signature = Signer.sign(new Chunk(data, 0, 8), payload,
						new Chunk(Strings.toBytes(Utils.getDeviceKey(context))));
				// The comparison takes constant time; a different device key or any changed byte
				// gives a mismatch and a null result.
				if (MessageDigest.isEqual(signature, Arrays.copyOfRange(data, end, data.length))) {
					result = new ActivationRecord(ByteUtils.getLong(data, 0), payload);
				}
			}
		} catch (Throwable e) {}
		return result;
	}

	static void write(Context context, long count, PreFile offer) {
		byte[] countBytes = new byte[8];
		ByteUtils.putLong(countBytes, count);
		Chunk countChunk = new Chunk(countBytes);
		// A null offer stores an empty payload, which gives a 28-byte file.
		Chunk payload = new Chunk(Strings.toBytes(offer != null ? offer.json.toString() : null));
		byte[] signature = Signer.sign(countChunk, payload,
				new Chunk(Strings.toBytes(Utils.getDeviceKey(context))));
		try {
			Streams.writeFile(Utils.getActivationFile(context),
					new Chunk[] {countChunk, payload, new Chunk(signature)});
		} catch (Throwable e) {}
	}

}
