/*
 * Replaces the app's back-end (server replacement): the placeholder lesson video of a video part,
 * made in code: an MP4 file holding one H.264 picture of a solid colour, shown for the length asked.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A still H.264 (Baseline) video in an MP4 (ISO base media) file. The picture is coded as raw
 * I_PCM macroblocks, so no encoder is needed.
 */
public final class Video {

	private static final int WIDTH = 64;
	private static final int HEIGHT = 48;
	/** Baseline profile, level 1.0 */
	private static final int PROFILE = 66;
	private static final int LEVEL = 10;

	private Video() {
	}

	/** An MP4 of one grey-blue picture lasting millis. */
	public static byte[] stillMp4(int millis) {
		byte[] sps = sps();
		byte[] pps = pps();
		byte[] idr = idr(0x50, 0x90, 0x70);
		int duration = Math.max(1, millis);

		byte[] ftyp = box("ftyp", ascii("isom"), int32(512), ascii("isomiso2avc1mp41"));
		byte[] avcc = box("avcC", new byte[] { 1, (byte) PROFILE, 0, (byte) LEVEL, (byte) 0xFF, (byte) 0xE1 },
				int16(sps.length), sps, new byte[] { 1 }, int16(pps.length), pps);
		byte[] avc1 = box("avc1", new byte[6], int16(1), new byte[16], int16(WIDTH), int16(HEIGHT),
				int32(0x00480000), int32(0x00480000), int32(0), int16(1), new byte[32], int16(0x18), int16(-1),
				avcc);
		byte[] sample = concat(int32(idr.length), idr);
		// the chunk offset: the sample comes first in mdat, after ftyp and moov (whose size does not
		// depend on the offset's value)
		int offset = ftyp.length + moov(duration, stbl(avc1, duration, sample.length, 0)).length + 8;
		return concat(ftyp, moov(duration, stbl(avc1, duration, sample.length, offset)), box("mdat", sample));
	}

	/** The sample table of one sample (one chunk at offset) lasting duration. */
	private static byte[] stbl(byte[] avc1, int duration, int size, int offset) {
		return box("stbl", full("stsd", 0, int32(1), avc1),
				full("stts", 0, int32(1), int32(1), int32(duration)),
				full("stsc", 0, int32(1), int32(1), int32(1), int32(1)),
				full("stsz", 0, int32(0), int32(1), int32(size)),
				full("stco", 0, int32(1), int32(offset)));
	}

	private static byte[] moov(int duration, byte[] stbl) {
		byte[] matrix = concat(int32(0x10000), int32(0), int32(0), int32(0), int32(0x10000), int32(0), int32(0),
				int32(0), int32(0x40000000));
		byte[] mvhd = full("mvhd", 0, int32(0), int32(0), int32(1000), int32(duration), int32(0x10000),
				int16(0x100), new byte[10], matrix, new byte[24], int32(2));
		byte[] tkhd = full("tkhd", 3, int32(0), int32(0), int32(1), int32(0), int32(duration), new byte[8],
				int16(0), int16(0), int16(0), int16(0), matrix, int32(WIDTH << 16), int32(HEIGHT << 16));
		byte[] mdhd = full("mdhd", 0, int32(0), int32(0), int32(1000), int32(duration), int16(0x55C4), int16(0));
		byte[] hdlr = full("hdlr", 0, int32(0), ascii("vide"), new byte[12], ascii("VideoHandler\0"));
		byte[] minf = box("minf", full("vmhd", 1, new byte[8]),
				box("dinf", full("dref", 0, int32(1), full("url ", 1))), stbl);
		return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
	}

	// ---------------------------------------------------------------- H.264 units

	/** Sequence parameter set: Baseline, WIDTH x HEIGHT, picture order count type 2. */
	private static byte[] sps() {
		Bits b = new Bits();
		b.u(8, PROFILE);
		b.u(8, 0); // constraint flags
		b.u(8, LEVEL);
		b.ue(0); // seq_parameter_set_id
		b.ue(0); // log2_max_frame_num_minus4
		b.ue(2); // pic_order_cnt_type
		b.ue(1); // max_num_ref_frames
		b.u(1, 0); // gaps_in_frame_num_value_allowed_flag
		b.ue(WIDTH / 16 - 1);
		b.ue(HEIGHT / 16 - 1);
		b.u(1, 1); // frame_mbs_only_flag
		b.u(1, 1); // direct_8x8_inference_flag
		b.u(1, 0); // frame_cropping_flag
		b.u(1, 0); // vui_parameters_present_flag
		return nal(0x67, b.trailing());
	}

	/** Picture parameter set: CAVLC, one slice group, no deblocking control. */
	private static byte[] pps() {
		Bits b = new Bits();
		b.ue(0); // pic_parameter_set_id
		b.ue(0); // seq_parameter_set_id
		b.u(1, 0); // entropy_coding_mode_flag
		b.u(1, 0); // bottom_field_pic_order_in_frame_present_flag
		b.ue(0); // num_slice_groups_minus1
		b.ue(0); // num_ref_idx_l0_default_active_minus1
		b.ue(0); // num_ref_idx_l1_default_active_minus1
		b.u(1, 0); // weighted_pred_flag
		b.u(2, 0); // weighted_bipred_idc
		b.se(0); // pic_init_qp_minus26
		b.se(0); // pic_init_qs_minus26
		b.se(0); // chroma_qp_index_offset
		b.u(1, 0); // deblocking_filter_control_present_flag
		b.u(1, 0); // constrained_intra_pred_flag
		b.u(1, 0); // redundant_pic_cnt_present_flag
		return nal(0x68, b.trailing());
	}

	/** An IDR picture of one I slice whose macroblocks are all I_PCM of the given Y, Cb, Cr. */
	private static byte[] idr(int y, int cb, int cr) {
		Bits b = new Bits();
		b.ue(0); // first_mb_in_slice
		b.ue(7); // slice_type: I, all slices of the picture
		b.ue(0); // pic_parameter_set_id
		b.u(4, 0); // frame_num
		b.ue(0); // idr_pic_id
		b.u(1, 0); // no_output_of_prior_pics_flag
		b.u(1, 0); // long_term_reference_flag
		b.se(0); // slice_qp_delta
		for (int mb = 0; mb < (WIDTH / 16) * (HEIGHT / 16); mb++) {
			b.ue(25); // mb_type I_PCM
			b.align(); // pcm_alignment_zero_bits
			for (int i = 0; i < 256; i++) {
				b.u(8, y);
			}
			for (int i = 0; i < 64; i++) {
				b.u(8, cb);
			}
			for (int i = 0; i < 64; i++) {
				b.u(8, cr);
			}
		}
		return nal(0x65, b.trailing());
	}

	/** A NAL unit: its header byte, then the payload with emulation prevention bytes. */
	private static byte[] nal(int header, byte[] rbsp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header);
		int zeros = 0;
		for (byte v : rbsp) {
			if (zeros >= 2 && (v & 0xFF) <= 3) {
				out.write(3);
				zeros = 0;
			}
			out.write(v);
			zeros = v == 0 ? zeros + 1 : 0;
		}
		return out.toByteArray();
	}

	/** A bit writer (most significant bit first) with Exp-Golomb codes. */
	private static final class Bits {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int cur;
		private int n;

		void u(int bits, int value) {
			for (int i = bits - 1; i >= 0; i--) {
				cur = (cur << 1) | ((value >> i) & 1);
				if (++n == 8) {
					out.write(cur);
					cur = 0;
					n = 0;
				}
			}
		}

		void ue(int value) {
			int v = value + 1;
			int len = 32 - Integer.numberOfLeadingZeros(v);
			u(len - 1, 0);
			u(len, v);
		}

		void se(int value) {
			ue(value <= 0 ? -2 * value : 2 * value - 1);
		}

		void align() {
			while (n != 0) {
				u(1, 0);
			}
		}

		/** rbsp_trailing_bits: a stop bit, then zeros to the byte's end. */
		byte[] trailing() {
			u(1, 1);
			align();
			return out.toByteArray();
		}
	}

	// ---------------------------------------------------------------- MP4 boxes

	private static byte[] box(String type, byte[]... parts) {
		byte[] body = concat(parts);
		return concat(int32(8 + body.length), ascii(type), body);
	}

	private static byte[] full(String type, int flags, byte[]... parts) {
		return box(type, concat(int32(flags)), concat(parts));
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	private static byte[] int32(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static byte[] int16(int v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}
}
