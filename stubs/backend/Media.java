/*
 * Replaces the app's back-end (server replacement): the small media the server hands out,
 * made in code: a silent MP3 (MPEG-1 Layer III frames with empty side info) and solid PNGs.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Generated placeholder audio and images.
 */
public final class Media {

	/** One MPEG-1 Layer III frame: 32 kbit/s, 48 kHz, mono = 96 bytes, 24 ms of silence. */
	private static final int FRAME_BYTES = 96;
	private static final int FRAME_MS = 24;

	private Media() {
	}

	/**
	 * A silent MP3 of about the given length. Every frame has all-zero side info
	 * (part2_3_length 0), which decoders play as silence.
	 */
	public static byte[] silentMp3(int millis) {
		int frames = Math.max(1, (millis + FRAME_MS - 1) / FRAME_MS);
		byte[] out = new byte[frames * FRAME_BYTES];
		for (int i = 0; i < frames; i++) {
			int o = i * FRAME_BYTES;
			out[o] = (byte) 0xFF;
			out[o + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
			out[o + 2] = (byte) 0x14; // 32 kbit/s, 48 kHz, no padding
			out[o + 3] = (byte) 0xC0; // mono
		}
		return out;
	}

	/** A solid 64x64 PNG whose colour is taken from the name. */
	public static byte[] png(String name) {
		int h = name == null ? 0 : name.hashCode();
		int r = 96 + (h & 0x7F);
		int g = 96 + ((h >> 8) & 0x7F);
		int b = 96 + ((h >> 16) & 0x7F);
		return solidPng(64, 64, r, g, b);
	}

	/** A solid RGB PNG. */
	public static byte[] solidPng(int width, int height, int r, int g, int b) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			writeInt(ihdr, width);
			writeInt(ihdr, height);
			ihdr.write(8); // bit depth
			ihdr.write(2); // colour type RGB
			ihdr.write(0);
			ihdr.write(0);
			ihdr.write(0);
			chunk(out, "IHDR", ihdr.toByteArray());
			byte[] raw = new byte[height * (1 + width * 3)];
			int p = 0;
			for (int y = 0; y < height; y++) {
				raw[p++] = 0; // filter none
				for (int x = 0; x < width; x++) {
					raw[p++] = (byte) r;
					raw[p++] = (byte) g;
					raw[p++] = (byte) b;
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw);
			deflater.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!deflater.finished()) {
				int n = deflater.deflate(buf);
				z.write(buf, 0, n);
			}
			deflater.end();
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		writeInt(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write((v >>> 24) & 0xFF);
		out.write((v >>> 16) & 0xFF);
		out.write((v >>> 8) & 0xFF);
		out.write(v & 0xFF);
	}
}
