/*
 * Records microphone PCM with AudioRecord on a ThreadCtrlBase worker and hands each read buffer to
 * a registered listener, and converts a raw PCM file into a WAV file. Init must run before Start,
 * since Start and Stop use the recorder it creates; Destroy releases that recorder, so Init is
 * needed again before a later Start. The rate, channel count and bit depth stored by Init are also
 * written into the WAV header.
 */
package com.teltario.sbinlibs.audioRecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.teltario.sbinlibs.thread.ThreadCtrlBase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class audioRecorder implements ThreadCtrlBase.ThreadRunListener
{
	public interface AudioRecordListener
	{
		/**
		 * iLen counts the valid bytes at the start of pbBuffer, which may be longer.
		 */
		void onReceiveAudioRecord( int iLen, byte[] pbBuffer);
	}
	
	private AudioRecordListener m_AudioRecordListener = null;
	
	public void setAudioRecordListener( AudioRecordListener listener)
	{
		m_AudioRecordListener = listener;
	}	
	
	protected AudioRecord m_Recorder = null;
	protected int iBufferSize = 0;
	protected ThreadCtrlBase mTH_Record = null;
	protected final static int iTHID_RECORD_AUDIO  = 0x01;
	protected int iSampleRate = 48000;
	protected int iChannels = 2; // 1 : AudioFormat.CHANNEL_IN_MONO  2 : AudioFormat.CHANNEL_IN_STEREO
	protected int iRecBpp = 16;  // 8 : AudioFormat.ENCODING_PCM_8BIT  16 : AudioFormat.ENCODING_PCM_16BIT 
	
	public int GetMinBufferSize( int iSampleRateInHz, int iChannelConfig, int iAudioFormat)
	{
		return AudioRecord.getMinBufferSize(iSampleRateInHz, iChannelConfig, iAudioFormat);
	}
	
	public void Init( int iSampleRateInHz, int iChannelConfig, int iAudioFormat, int iBufferSizeIn)
	{
		iSampleRate = iSampleRateInHz;
		// A config other than mono or stereo leaves iChannels unchanged, as an unknown encoding
		// leaves iRecBpp.
		if( iChannelConfig == AudioFormat.CHANNEL_IN_MONO)
			iChannels = 1;
		else
		if( iChannelConfig == AudioFormat.CHANNEL_IN_STEREO)
			iChannels = 2;
		if( iAudioFormat == AudioFormat.ENCODING_PCM_8BIT)
			iRecBpp = 8;
		else
		if( iAudioFormat == AudioFormat.ENCODING_PCM_16BIT)
			iRecBpp = 16;
		// The larger of the platform minimum and the request is used, e.g. minimum 3840 and
		// request 8192 give 8192; a negative error code from getMinBufferSize is replaced by any
		// positive request.
		iBufferSize = AudioRecord.getMinBufferSize(iSampleRateInHz, iChannelConfig, iAudioFormat);
		if( iBufferSizeIn > iBufferSize)
			iBufferSize = iBufferSizeIn;
		if( m_Recorder != null)
			Destroy(); // The previous recorder is stopped and released before it is replaced
		m_Recorder = new AudioRecord( MediaRecorder.AudioSource.MIC, iSampleRateInHz, iChannelConfig, iAudioFormat, iBufferSize);
	}

	public void Start() 
	{
		// Stopping first keeps a repeated Start from leaving an earlier worker running beside the
		// new one.
		Stop();
		m_Recorder.startRecording();
		mTH_Record = new ThreadCtrlBase(iTHID_RECORD_AUDIO, this, false);
		mTH_Record.startThread();
	}
	
	public void Stop()
	{
		// Acts only when a worker exists, so Stop before Start, or twice, does nothing; the thread
		// is stopped before the recorder.
		if( mTH_Record != null)
		{
			mTH_Record.stopThread();
			mTH_Record = null;
			m_Recorder.stop();
		}
	}
	
	public void Destroy()
	{
		Stop();
		// The recorder becomes null, so Init must run again before Start.
		m_Recorder.release();
		m_Recorder = null;
	}
	
	public void ThreadRun(int iID)
	{
    	switch (iID)
    	{
			case iTHID_RECORD_AUDIO:
			{
				try 
				{
					// A new array per read lets the listener keep the buffer without a later read
					// overwriting it.
					byte[] pbtBuffer = new byte[iBufferSize];
					int iReadSize = m_Recorder.read( pbtBuffer, 0, iBufferSize);
					// read returns a negative error code on failure and may return 0, so only
					// positive counts reach the listener.
					if( iReadSize > 0 && m_AudioRecordListener != null)
					{
						m_AudioRecordListener.onReceiveAudioRecord( iReadSize, pbtBuffer);
					}
				} 
				catch (Exception e) 
				{
					// Printed and swallowed, so a failed read never escapes ThreadRun.
					e.printStackTrace();
				} 
			}
			break;
    	}
	}
	
	/**
	 * Uses the current rate, channel and bit settings, so they must match the ones the raw file
	 * was recorded with. Returns false when the raw file cannot be read or the WAV file written.
	 */
	public boolean copyRawFileToWavFile( String strRowFilename, String strWavFilename)
	{
		long lTotalAudioLen = 0;
		long lTotalDataLen = lTotalAudioLen + 36;
		long lSampleRate = 0;
		int iChannels = this.iChannels;
		long lByteRate = 0;
		// The copy buffer size comes from Init, and is at least 4 KB when Init never ran.
		byte[] data = new byte[Math.max(iBufferSize, 4096)];
		// Streams open in order, so a missing raw file throws before the WAV file is created; both
		// close on every exit.
		try (FileInputStream in = new FileInputStream(strRowFilename);
			FileOutputStream out = new FileOutputStream(strWavFilename))
		{
			lTotalAudioLen = in.getChannel().size();
		    // RIFF size counts every byte after its own field: 4 for "WAVE", 24 for the fmt chunk,
		    // 8 for the data header, so 192000 raw bytes give 192036.
		    lTotalDataLen = lTotalAudioLen + 36;
		    lSampleRate = this.iSampleRate;
		    iChannels = this.iChannels;
		    // 16 bits, 48000 Hz and 2 channels give 16 * 48000 * 2 / 8 = 192000 bytes per second,
		    // computed in int before widening.
		    lByteRate = this.iRecBpp * this.iSampleRate * this.iChannels / 8;
		    WriteWaveFileHeader( out, lTotalAudioLen, lTotalDataLen, lSampleRate, iChannels, lByteRate);
		    int iRead;
		    while( (iRead = in.read( data)) != -1) 
		    { 
		    	out.write(data, 0, iRead); 
		    }
		    return true;
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes the 44-byte PCM WAV header, little-endian throughout; only the low 32 bits of each
	 * length are stored, so sizes over 4 GiB wrap.
	 */
	private void WriteWaveFileHeader( FileOutputStream out, long lTotalAudioLen, long lTotalDataLen, long lSampleRate, int iChannels, long lByteRate) throws IOException 
	{
		byte[] header = new byte[44];
		header[0] = 'R'; // RIFF/WAVE header
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		header[4] = (byte) (lTotalDataLen & 0xff);
		header[5] = (byte) ((lTotalDataLen >> 8) & 0xff);
		header[6] = (byte) ((lTotalDataLen >> 16) & 0xff);
		header[7] = (byte) ((lTotalDataLen >> 24) & 0xff);
		header[8] = 'W';        // WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		header[12] = 'f'; // 'fmt ' chunk
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		header[16] = 16;  // 4 bytes: size of 'fmt ' chunk
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 1;   // format = 1
		header[21] = 0;
		header[22] = (byte) iChannels;
		header[23] = 0;
		// 48000 is 0xBB80, stored as 0x80, 0xBB, 0, 0.
		header[24] = (byte) (lSampleRate & 0xff);
		header[25] = (byte) ((lSampleRate >> 8) & 0xff);
		header[26] = (byte) ((lSampleRate >> 16) & 0xff);
		header[27] = (byte) ((lSampleRate >> 24) & 0xff);
		header[28] = (byte) (lByteRate & 0xff);
		header[29] = (byte) ((lByteRate >> 8) & 0xff);
		header[30] = (byte) ((lByteRate >> 16) & 0xff);
		header[31] = (byte) ((lByteRate >> 24) & 0xff);
		// Bytes per frame: 16 bits and 2 channels give 4.
		header[32] = (byte) (this.iRecBpp * iChannels / 8);  // block align
		header[33] = 0;
		header[34] = (byte) this.iRecBpp;  // bits per sample
		header[35] = 0;
		header[36] = 'd';        // 'data' chunk
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (lTotalAudioLen & 0xff);
		header[41] = (byte) ((lTotalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((lTotalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((lTotalAudioLen >> 24) & 0xff);
		out.write(header, 0, 44);
	}
}
