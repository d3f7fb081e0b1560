package net.quatenex.taxiclient2.model;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import net.quatenex.taxiclient2.common.Constants;

import org.apache.commons.io.FileUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records microphone PCM on a background thread. After stop, it writes the audio with a WAVE
 * header to a.pcm under Constants.APP_PATH.
 */
public class AudioRecordModel
{
	private final Logger log = LoggerFactory.getLogger("taxiclient");
	
	private volatile AudioRecord ar;
	private volatile int sampleRate;
	private volatile short audioFormat;
	private volatile short channelConfig;
	private volatile IoBuffer buf;
	private volatile int bufferSize;
	private volatile boolean isRunning = false;
	
	/**
	 * A running recorder is stopped first. If no configuration initializes, the error is logged
	 * and no thread is started.
	 */
	public void start()
	{
		if (ar != null)
		{
			stop();
		}
		
		ar = genAudioRecord();
		if (ar == null)
		{
			log.error("录音失败");
			return;
		}
		
		// Auto-expand lets the buffer grow past the first 10000 bytes during long recordings.
		buf = IoBuffer.allocate(10000);
		buf.setAutoExpand(true);
		
		ar.startRecording();
		isRunning = true;
		
		new Thread()
		{
			@Override
			public void run()
			{
				byte[] data = new byte[bufferSize];
				// Ends when stop() clears isRunning; the file is written only after that.
				while (isRunning)
				{
					int length = ar.read(data, 0, bufferSize);
					if (AudioRecord.ERROR_INVALID_OPERATION != length
							&& AudioRecord.ERROR_BAD_VALUE != length)
					{
						buf.put(data, 0, length);
						
						// Sum of squared byte values; the mean per byte is only logged.
						int v = 0;
						for (int i = 0; i < length; i++)
						{
							v += data[i] * data[i];
						}
						
						log.error(String.valueOf(((float) v) / length));
						log.error("" + (Math.abs((int) (((float) v) / length) / 10000) >> 1));
						
						if (ar.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
						{
							log.error("录音时意外终止");
						}
					}
				}
				
				buf.flip();
				
				buf = addWaveHeader(buf);
				
				data = new byte[buf.remaining()];
				buf.get(data);
				
				try
				{
					FileUtils.writeByteArrayToFile(new File(
							Constants.APP_PATH + "/a.pcm"), data);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private IoBuffer addWaveHeader(IoBuffer buf)
	{
		// The RIFF size is data length plus 36, and the whole file is data plus 44 bytes. byteRate
		// uses 16 bits per sample, e.g. 44100 Hz mono gives 88200.
		int totalAudioLen = buf.remaining();
		int totalDataLen = totalAudioLen + 36;
		int channels = channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
		long byteRate = 16 * sampleRate * channels / 8;
		
		IoBuffer b = IoBuffer.allocate(buf.remaining() + 44);
		byte[] header = new byte[] { 'R', 'I', 'F', 'F', (byte) (totalDataLen & 0xff),
				(byte) ((totalDataLen >> 8) & 0xff), (byte) ((totalDataLen >> 16) & 0xff),
				(byte) ((totalDataLen >> 24) & 0xff), 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0,
				0, 0, 1, 0, (byte) channels, 0, (byte) (sampleRate & 0xff),
				(byte) ((sampleRate >> 8) & 0xff), (byte) ((sampleRate >> 16) & 0xff),
				(byte) ((sampleRate >> 24) & 0xff), (byte) (byteRate & 0xff),
				(byte) ((byteRate >> 8) & 0xff), (byte) ((byteRate >> 16) & 0xff),
				(byte) ((byteRate >> 24) & 0xff), 4, 0, 16, 0, 'd', 'a',
				't', 'a', (byte) (totalAudioLen & 0xff), (byte) ((totalAudioLen >> 8) & 0xff),
				(byte) ((totalAudioLen >> 16) & 0xff), (byte) ((totalAudioLen >> 24) & 0xff), };
		
		b.put(header);
		b.put(buf);
		b.flip();
		
		return b;
	}
	
	public void stop()
	{
		if (ar != null)
		{
			isRunning = false;
			
			ar.stop();
			ar.release();
			ar = null;
		}
	}
	
	/**
	 * Tries the rates in the listed order, 16-bit before 8-bit and mono before stereo. The first
	 * recorder that initializes wins, and its settings are kept for the header. Returns null when
	 * none works.
	 */
	public AudioRecord genAudioRecord()
	{
		int[] mSampleRates = new int[] { 44100, 16000, 11025, 22050, 8000 };
		short[] mChannels = new short[] { AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.CHANNEL_IN_STEREO };
		short[] mAudioFormats = new short[] { AudioFormat.ENCODING_PCM_16BIT,
				AudioFormat.ENCODING_PCM_8BIT };
		
		for (int mSampleRate : mSampleRates)
		{
			for (short mAudioFormat : mAudioFormats)
			{
				for (short mChannel : mChannels)
				{
					try
					{
						bufferSize = AudioRecord.getMinBufferSize(mSampleRate, mChannel, mAudioFormat);
						if ((bufferSize == AudioRecord.ERROR) || (bufferSize == AudioRecord.ERROR_BAD_VALUE))
						{
							continue;
						}
						
						AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
								mSampleRate, mChannel, mAudioFormat, bufferSize);
						
						if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
						{
							log.debug("音频采样率: " + mSampleRate
									+ "Hz, 音频数据格式(2为PCM 16,3为PCM 8): " + mAudioFormat
									+ ", 音频的录制的声道(3为双声道，2为单声道 ): " + mChannel + "缓冲区字节大小:"
									+ bufferSize);
							this.sampleRate = mSampleRate;
							this.audioFormat = mAudioFormat;
							this.channelConfig = mChannel;
							return recorder;
						}
					} catch (Exception e)
					{
						log.error(mSampleRate + "Exception, keep trying.", e);
					}
				}
			}
		}
		
		return null;
	}
}
