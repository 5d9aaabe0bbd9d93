/*
 * Byte helpers for files and streams. readAll drains a stream into memory and closes it, and
 * writeFile joins chunks into one file after creating its parent folders.
 */
package net.prisanex.offers;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class Streams {

	static byte[] readAsset(AssetManager assets, String name) throws IOException {
		return readAll(assets.open(name));
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Stops at end of stream, or at the first read that returns zero.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			closeQuietly(in);
		}
	}

	static byte[] readFile(File file) throws IOException {
		return readAll(new FileInputStream(file));
	}

	static void writeFile(File file, Chunk[] chunks) throws IOException {
		// Needed for paths such as activation/record, whose folder may not exist yet.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			for (Chunk chunk : chunks) {
				out.write(chunk.data, chunk.offset, chunk.length);
			}
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Null is ignored and errors from close are swallowed.
	 */
	static void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Throwable e) {}
	}

	static void deleteFile(File file) {
		file.delete();
	}

}
