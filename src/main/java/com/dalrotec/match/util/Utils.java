/*
 * Static helpers that turn an object into bytes and back with Java serialization, and shrink or
 * restore byte arrays with the zlib deflate format of java.util.zip.
 */
package com.dalrotec.match.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Utils {

	/**
	 * Java-serializes o; byteArrayToObject reads it back.
	 */
	public static byte[] toByteArray(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(o);
		}
		return bos.toByteArray();
	}

	public static Object byteArrayToObject(byte[] bytes) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		}
	}

	/**
	 * Deflates data; decompress inflates it back.
	 */
	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		// Sized to the input length as a first guess; the stream grows if the output is larger.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		byte[] buffer = new byte[1024];
		// Each deflate call fills at most 1024 bytes, so the loop keeps draining until the
		// compressed tail that finish() asked for is written.
		while (!deflater.finished()) {
			bos.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return bos.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		byte[] buffer = new byte[1024];
		while (!inflater.finished()) {
			int count = inflater.inflate(buffer);
			// Zero output while the inflater wants more input means the data ended before its end
			// marker; without this check the loop would spin forever.
			if (count == 0 && inflater.needsInput()) {
				throw new DataFormatException("truncated deflate data");
			}
			bos.write(buffer, 0, count);
		}
		inflater.end();
		return bos.toByteArray();
	}
}
