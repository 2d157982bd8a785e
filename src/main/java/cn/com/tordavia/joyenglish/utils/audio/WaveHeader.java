package cn.com.tordavia.joyenglish.utils.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * WAV 文件头: the 44-byte RIFF/WAVE header of a PCM file, every number little-endian. Callers
 * fill the fields and write getHeader() before the samples.
 */
public class WaveHeader {

	private final char[] fileID = { 'R', 'I', 'F', 'F' };
	/** 文件长度 - 8 **/
	public int fileLength;
	private final char[] wavTag = { 'W', 'A', 'V', 'E' };
	private final char[] fmtHdrID = { 'f', 'm', 't', ' ' };
	/** fmt 块长度, 16 for PCM **/
	public int FmtHdrLeth;
	/** 1 = PCM **/
	public short FormatTag;
	public short Channels;
	public int SamplesPerSec;
	public int AvgBytesPerSec;
	public short BlockAlign;
	public short BitsPerSample;
	private final char[] dataHdrID = { 'd', 'a', 't', 'a' };
	/** 数据长度 **/
	public int DataHdrLeth;

	public byte[] getHeader() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		writeChar(bos, fileID);
		writeInt(bos, fileLength);
		writeChar(bos, wavTag);
		writeChar(bos, fmtHdrID);
		writeInt(bos, FmtHdrLeth);
		writeShort(bos, FormatTag);
		writeShort(bos, Channels);
		writeInt(bos, SamplesPerSec);
		writeInt(bos, AvgBytesPerSec);
		writeShort(bos, BlockAlign);
		writeShort(bos, BitsPerSample);
		writeChar(bos, dataHdrID);
		writeInt(bos, DataHdrLeth);
		bos.flush();
		byte[] r = bos.toByteArray();
		bos.close();
		return r;
	}

	private void writeShort(ByteArrayOutputStream bos, int s) throws IOException {
		byte[] mybyte = new byte[2];
		mybyte[0] = (byte) (s & 0xff);
		mybyte[1] = (byte) ((s >> 8) & 0xff);
		bos.write(mybyte);
	}

	private void writeInt(ByteArrayOutputStream bos, int n) throws IOException {
		byte[] buf = new byte[4];
		buf[0] = (byte) (n & 0xff);
		buf[1] = (byte) ((n >> 8) & 0xff);
		buf[2] = (byte) ((n >> 16) & 0xff);
		buf[3] = (byte) ((n >> 24) & 0xff);
		bos.write(buf);
	}

	private void writeChar(ByteArrayOutputStream bos, char[] id) {
		for (int i = 0; i < id.length; i++) {
			bos.write(id[i]);
		}
	}
}
