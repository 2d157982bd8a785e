/*
 * Checks that the microphone can record by capturing a fixed number of 16 kHz mono 16-bit samples
 * on its own thread. It reports the outcome to the listener from this worker thread, and the
 * recorder is released on every exit path.
 */
package cn.com.tordavia.joyenglish.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class TestRecordingThread extends Thread
{
	private static final int BACK_FREQUENCY = 16000;

	private AudioRecord back_audioRecord;

	private short[] back_buffer;
	
	private TestRecordingListener listener;

	public TestRecordingThread(TestRecordingListener listener)
	{
		super("TestRecordingThread");
		
		this.back_buffer = new short[1000];
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		this.listener = listener;
	}

	@Override
	public void run()
	{
		try
		{
			int back_bufSize = AudioRecord.getMinBufferSize(BACK_FREQUENCY, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// The buffer is the minimum size scaled up. If the minimum were 1280 bytes, 8000/1280
			// is 6 by integer division, so the buffer is 10 × 1280 = 12800 bytes.
			back_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, BACK_FREQUENCY, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, (8000 / back_bufSize + 4) * back_bufSize);
			if(back_audioRecord.getState()==AudioRecord.STATE_UNINITIALIZED)
			{
				listener.onTestError("录音设备初始化失败!");
				return;
			}
			back_audioRecord.startRecording();

			int bufferReadResult = 0;
			// Reads until all 1000 samples, about 62.5 ms at 16 kHz, are filled; a zero or
			// negative read count is reported as failure.
			while (bufferReadResult < back_buffer.length)
			{
				int readCount = back_audioRecord.read(back_buffer, bufferReadResult, back_buffer.length - bufferReadResult);
				if (readCount <= 0)
				{
					listener.onTestError("录音设备初始化失败!");
					return;
				}
				bufferReadResult += readCount;
			}
			back_audioRecord.stop();
			listener.onTestSuccess();
		}
		catch (Exception e)
		{
			listener.onTestError(e.getLocalizedMessage());
		}
		finally
		{
			if (back_audioRecord != null)
				back_audioRecord.release();
		}
	}
}
