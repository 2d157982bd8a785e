/*
 * Converts arrays of 16-bit PCM samples into WAV or AMR files, and measures how long an AMR file
 * plays. pcm2Wav and pcm2Amr both turn samples into little-endian byte pairs with getBytes and add
 * a 44-byte header from WaveHeader. The WAV path copies the header and bytes straight to disk. The
 * AMR path feeds them through Android's AmrInputStream and writes a 6-byte prefix first.
 * getAmrDuration starts reading at that same offset of 6.
 */
package cn.com.tordavia.joyenglish.utils.audio;

import android.media.AmrInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 语音转化工具类
 */
public class AudioUtils {

    /**
     * Save to file.
     * 
     * @param save
     * @param play_offset
     * @param play_size
     * @param filePath
     */
    public static void pcm2Wav(short[] save, int play_offset, int play_size,
            String filePath) throws Exception {
        // All samples are held in memory first, and each short becomes two bytes, so play_size
        // samples give play_size * 2 bytes, matching PCMSize below; it reads save[play_offset]
        // through save[play_offset + play_size - 1].
        ByteArrayOutputStream nos = new ByteArrayOutputStream();
        for (int i = 0; i < play_size; i++) {
            nos.write(getBytes(save[i + play_offset]));
        }
        ByteArrayInputStream fis = new ByteArrayInputStream(nos.toByteArray());
        FileOutputStream fos = new FileOutputStream(filePath);
        int bufsize = 1024 * 4;
        byte[] buf = new byte[bufsize];
        int size = 0;

        int PCMSize = play_size * 2;
        WaveHeader header = new WaveHeader();
        // 长度字段 = 内容的大小（PCMSize) + 头部字段的大小
        // (不包括前8字节的固定字段）
        header.fileLength = PCMSize + (44 - 8);
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 16;
        header.Channels = 1;
        header.FormatTag = 0x0001;
        header.SamplesPerSec = 16 * 1000;
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        // For mono 16-bit audio at 16 kHz, BlockAlign is 1 * 16 / 8 = 2 and AvgBytesPerSec is 2 *
        // 16000 = 32000; 16000 samples give PCMSize 32000, fileLength 32036 and one second of
        // sound.
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = PCMSize;

        byte[] h = header.getHeader();

        assert h.length == 44; // WAV标准，头部应该是44字节
        // write header
        fos.write(h, 0, h.length);
        // write data stream
        while ((size = fis.read(buf)) != -1) {
            fos.write(buf, 0, size);
        }
        fis.close();
        fos.close();
        System.out.println("Convert OK!");

    }

    /**
     * 根据PCM数据生成AMR格式音频
     * 
     * @param save
     * @param play_offset
     * @param play_size
     * @param destFilePath
     * @throws IOException
     */
    public static void pcm2Amr(short[] save, int play_offset, int play_size,
            String destFilePath) throws IOException {

        WaveHeader header = new WaveHeader();
        int PCMSize = play_size;
        header.fileLength = PCMSize + (44 - 8);
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 8;
        header.Channels = 1;
        header.FormatTag = 0x0001;
        header.SamplesPerSec = 8 * 1000;
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = PCMSize;
        byte[] h = header.getHeader();
        assert h.length == 44; // WAV标准，头部应该是44字节
        // 标准音频输出流
        ByteArrayOutputStream nos = new ByteArrayOutputStream();
        nos.write(h);
        // 写音频流数据
        for (int i = 0; i < play_size; i += 2) {
            nos.write(getBytes(save[i + play_offset]));
        }
        InputStream inStream = new ByteArrayInputStream(nos.toByteArray());
        // Transcode to the target bit rate
        AmrInputStream aStream = new AmrInputStream(inStream);
        File file = new File(destFilePath);
        if (!file.exists()) {
            file.createNewFile();
        }
        OutputStream out = new FileOutputStream(file);
        byte[] x = new byte[1024];
        // AMR file header "#!AMR\n"
        out.write(35);
        out.write(33);
        out.write(65);
        out.write(77);
        out.write(82);
        out.write(10);
        // Copies encoder output in 1 KB chunks until read returns 0 or -1.
        for (int len = 0; (len = aStream.read(x)) > 0; out.write(x, 0, len)) {

        }
        out.close();
        aStream.close();
    }

    /**
     * 获取Amr文件的播放时长
     * 
     * @param file
     * @return
     * @throws IOException
     */
    public static long getAmrDuration(File file) throws IOException {
        long duration = -1;
        // Indexed by a 4-bit field from each frame's header byte; the loop skips that many bytes
        // plus the header byte itself to reach the next frame.
        int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0,
                0, 0 };
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();// 文件的长度
            // Starts past the 6-byte prefix that pcm2Amr writes.
            int pos = 6;// 设置初始位置
            int frameCount = 0;// 初始帧数
            int packedPos = -1;
            /** 一帧是20ms 那么一秒有50帧的样子 **/
            byte[] datas = new byte[1]; // 用来存放帧头的数据
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // A failed read replaces the initial -1 with 0. The frame time counted so far
                    // is still added after the loop.
                    duration = 0;
                    break;
                }
                // Bits 3 to 6 of the header byte pick the entry, e.g. 0x3C gives (0x3C >> 3) &
                // 0x0F = 7 and packedSize[7] = 31, so pos moves 32 bytes.
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            /**each frame is 20ms**/
            duration += frameCount * 20;
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }

        }
        return duration;
    }

    /**
     * Low byte first, then the high byte after a sign-keeping shift: 0x1234 gives {0x34, 0x12} and
     * -2 gives {0xFE, 0xFF}.
     */
    public static byte[] getBytes(short s) {
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) (s & 0x00ff);
            s >>= 8;
        }
        return buf;
    }

}
