/*
 * Stand-in for the outside MP3 recorder library, which can't be had: a small replacement written
 * from MainActivity's calls alone. It records mono 16-bit PCM from android.media.AudioRecord on its
 * own thread, encodes it with the pure-Java LAME port de.sciss:jump3r and writes the MP3 at the
 * given path. It reports through the handler: 0 recording started, 1 stopped and the file complete,
 * 2 buffer size or memory, 3 creating the file, 4 starting the recording, 5 reading it,
 * 6 encoding, 7 writing the file, 8 closing it.
 */
package com.velrono.garage.android.mp3recvoice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

public class RecMicToMp3 {
    private static final int MSG_REC_STARTED = 0;
    private static final int MSG_REC_STOPPED = 1;
    private static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
    private static final int MSG_ERROR_CREATE_FILE = 3;
    private static final int MSG_ERROR_REC_START = 4;
    private static final int MSG_ERROR_AUDIO_RECORD = 5;
    private static final int MSG_ERROR_AUDIO_ENCODE = 6;
    private static final int MSG_ERROR_WRITE_FILE = 7;
    private static final int MSG_ERROR_CLOSE_FILE = 8;

    private final String mFilePath;
    private final int mSampleRate;
    private volatile boolean mIsRecording = false;
    private Handler mHandler;

    public RecMicToMp3(String filePath, int sampleRate) {
        mFilePath = filePath;
        mSampleRate = sampleRate;
    }

    public void setHandle(Handler handler) {
        mHandler = handler;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void stop() {
        mIsRecording = false;
    }

    public void start() {
        if (mIsRecording) {
            return;
        }
        mIsRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
                mIsRecording = false;
            }
        }, "RecMicToMp3").start();
    }

    private void record() {
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize < 0) {
            send(MSG_ERROR_GET_MIN_BUFFERSIZE);
            return;
        }
        AudioRecord audioRecord;
        LameEncoder encoder;
        byte[] pcm;
        byte[] mp3;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
            encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(mSampleRate, 16, 1, true,
                    false), 32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
            pcm = new byte[encoder.getPCMBufferSize()];
            mp3 = new byte[encoder.getMP3BufferSize()];
        } catch (OutOfMemoryError e) {
            send(MSG_ERROR_GET_MIN_BUFFERSIZE);
            return;
        }
        FileOutputStream output;
        try {
            output = new FileOutputStream(mFilePath);
        } catch (IOException e) {
            send(MSG_ERROR_CREATE_FILE);
            audioRecord.release();
            return;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            send(MSG_ERROR_REC_START);
            closeQuietly(output);
            audioRecord.release();
            return;
        }
        send(MSG_REC_STARTED);
        int failure = -1;
        try {
            while (mIsRecording && failure < 0) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    failure = MSG_ERROR_AUDIO_RECORD;
                    break;
                }
                int encoded;
                try {
                    encoded = encoder.encodeBuffer(pcm, 0, read, mp3);
                } catch (RuntimeException e) {
                    encoded = -1;
                }
                if (encoded < 0) {
                    failure = MSG_ERROR_AUDIO_ENCODE;
                } else if (!write(output, mp3, encoded)) {
                    failure = MSG_ERROR_WRITE_FILE;
                }
            }
            if (failure < 0 && !write(output, mp3, encoder.encodeFinish(mp3))) {
                failure = MSG_ERROR_WRITE_FILE;
            }
        } finally {
            audioRecord.stop();
            audioRecord.release();
            encoder.close();
        }
        try {
            output.close();
        } catch (IOException e) {
            if (failure < 0) {
                failure = MSG_ERROR_CLOSE_FILE;
            }
        }
        send(failure < 0 ? MSG_REC_STOPPED : failure);
    }

    private static boolean write(FileOutputStream output, byte[] data, int length) {
        try {
            output.write(data, 0, Math.max(length, 0));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void closeQuietly(FileOutputStream output) {
        try {
            output.close();
        } catch (IOException ignored) {
        }
    }

    private void send(int what) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }
}
