/*
 * Buffers PCM samples in memory behind a 44-byte WAV-style header, then on close encodes the
 * buffer to AMR through Android's AmrInputStream and writes it to the destination path after a
 * six-byte AMR file header. The buffer is opened lazily by the first write, so close does nothing
 * at all when write was never called. The expected order is any number of write calls followed by
 * one close.
 */
package cn.com.tordavia.joyenglish.core.eval;

import android.media.AmrInputStream;

import cn.com.tordavia.joyenglish.utils.audio.AudioUtils;
import cn.com.tordavia.joyenglish.utils.audio.WaveHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmrAudioFile {
	private String destFilePath;
	private int totalLength = 0;
	/**
	 * In-memory buffer for header plus samples; it stays null until the first write, and close
	 * uses that null to tell whether anything was recorded.
	 */
	private ByteArrayOutputStream nos;

	
	public AmrAudioFile(String destFilePath) {
		this.destFilePath = destFilePath;
	}
	
	private void open() throws IOException {
        nos = new ByteArrayOutputStream();
        
        WaveHeader header = new WaveHeader();
        header.fileLength = 0x24;
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 8;
        header.Channels = 1;
        header.FormatTag = 0x0001;
        header.SamplesPerSec = 8000;
        // One channel at 8 bits gives a block of 1*8/8 = 1 byte, so the average rate works out to
        // 1*8000 = 8000 bytes per second.
        header.BlockAlign = (short)(header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = 0x0;
        byte[] h = header.getHeader();

        assert h.length == 44;  //WAV standard, header should be the same
        nos.write(h, 0, h.length);
        
        this.destFilePath = destFilePath;
    }
	
	/**
	 * Opens the buffer on first use, adds len to the running total, and converts selected shorts
	 * from data starting at offset through AudioUtils.getBytes.
	 */
	public void write(short[] data, int offset, int len) throws IOException {
        if (nos == null) {
            open();
        }
        
        totalLength += len;

        for (int i = 0; i < len; i+=2) {
            nos.write(AudioUtils.getBytes(data[offset + i]));
        }
    }
	
	public void close() throws IOException {
		if (nos != null) {
			File file = new File(destFilePath);
	        file.createNewFile();
	        OutputStream output = new FileOutputStream(file);
	        
	        // The whole buffer, header included, becomes the input that AmrInputStream encodes.
	        InputStream pcmInputStream = new ByteArrayInputStream(nos.toByteArray());
	        AmrInputStream inputStream = new AmrInputStream(pcmInputStream);
	        // 缓冲字节数据     
	        byte[] buffer = new byte[1024]; 
	        // amr文件头信息 "#!AMR\n"
	        byte[] amrheader = new byte[6];  
	        amrheader[0] = 0x23;  
	        amrheader[1] = 0x21;  
	        amrheader[2] = 0x41;  
	        amrheader[3] = 0x4D;  
	        amrheader[4] = 0x52;  
	        amrheader[5] = 0x0A; 
	        output.write(amrheader, 0, amrheader.length);

	        int read = 0;
	        // read returns -1 at end of stream; the loop also stops on a zero-length read.
	        while ((read = inputStream.read(buffer)) > 0) {
	        	output.write(buffer, 0, read);
	        }
	        
	        // The file output is closed before the encoder and the buffer, and none of them are
	        // closed if an earlier write throws.
	        output.close();
	        inputStream.close();
	        nos.close();
		}
	}
}
