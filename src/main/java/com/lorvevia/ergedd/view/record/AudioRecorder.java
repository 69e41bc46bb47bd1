/*
 * Records microphone audio as 16-bit mono PCM into a cache file, converts it to WAV, and plays
 * files back through an AudioTrack, all through one shared instance. startRecording2 sets the
 * recording flag and runs runRecord on a new single-thread executor. runRecord keeps reading the
 * microphone until stopRecording clears the flag from another thread. It then converts the file
 * and calls finishRecording, which hands the WAV path to the callback. playFile blocks its caller
 * while streaming. stopPlayback, which can be called from elsewhere, clears the playing flag and
 * closes the stream and track. The two volatile flags carry these stop requests between threads.
 */
package com.lorvevia.ergedd.view.record;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.util.FileUtils;
import com.lorvevia.ergedd.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single shared instance, created when InstanceHolder is first loaded by getInstance. Recording
 * uses the buffer field; playback reads into its own array.
 */
public class AudioRecorder {

    public File recordFile;
    public FileOutputStream fileOutput;
    public ExecutorService executor;
    /**
     * Checked once per buffer read, so a stop takes effect after the current read returns.
     */
    public volatile boolean recording;
    /**
     * Blocks a second playFile call while one is running. It also silences error reports once
     * playback is being stopped.
     */
    public volatile boolean playing;
    public byte[] buffer;
    public AudioRecord audioRecord;
    public RecordCallback callback;
    public String savedPath;
    public FileInputStream inputStream = null;
    public AudioTrack audioTrack;

    public static AudioRecorder getInstance() {
        return InstanceHolder.instance;
    }

    public static abstract class InstanceHolder {
        public static AudioRecorder instance = new AudioRecorder();
    }

    /**
     * The callback receives the path before the recorder is stopped and the output closed. The
     * method returns false only if closing the output throws. It ends by shutting down the
     * executor that is running this call.
     */
    public final boolean finishRecording() {
        if (callback != null) {
            callback.onSuccess(savedPath);
        }
        try {
            if (audioRecord != null) {
                if (audioRecord.getState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
                // Nulling the field keeps runRecord's finally block from releasing the recorder a
                // second time.
                audioRecord = null;
            }
            if (fileOutput != null) {
                fileOutput.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        return true;
    }

    /**
     * Stops the executor first, then frees the recorder, the output stream and playback. Errors
     * are printed, not thrown.
     */
    public void release() {

        if (executor != null) {
            executor.shutdownNow();
        }
        try {
            if (audioRecord != null) {
                if (audioRecord.getState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
                audioRecord = null;
            }
            if (fileOutput != null) {
                fileOutput.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void closeQuietly(FileInputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void notifyError(PlaybackListener listener) {
        if (listener != null) {
            listener.onError();
        }
    }

    public interface PlaybackListener {
        void onError();

        void onComplete();
    }

    public interface RecordCallback {
        void onStart();

        void onSuccess(String path);
    }

    /**
     * Called when runRecord fails, so the recording flag does not stay set after a failed run.
     */
    public final void clearRecordState() {
        recordFile = null;
        recording = false;
    }

    /**
     * Returns at once, and the work happens on a fresh executor. The previous executor gets
     * shutdown, not shutdownNow, so a task already running there is not interrupted.
     */
    public void startRecording2(RecordCallback callback) {
        this.callback = callback;
        if (executor != null) {
            executor.shutdown();
        }
        // Held in a local so that the task shuts down its own executor, even if a later call has
        // already replaced the field.
        final ExecutorService current = Executors.newSingleThreadExecutor();
        executor = current;
        recording = true;
        current.submit(new Runnable() {
            @Override
            public void run() {
                if (!runRecord()) {
                    clearRecordState();
                    current.shutdown();
                }
            }
        });
    }

    /**
     * Returns true only when the loop ends through stopRecording and both conversion and
     * finishRecording succeed. A read result of zero or less, or any IO or runtime exception,
     * reports through callback.onStart and returns false. The finally block always releases the
     * recorder and closes the output.
     */
    public final boolean runRecord() {
        try {
            //文件保存的位置
            String tempFilePath =StorageUtils.getCacheDir(AppContext.getApplication(), "Records")+ File.separator + System.currentTimeMillis() + ".pcm";
            recordFile = new File(tempFilePath);
            recordFile.getParentFile().mkdirs();
            recordFile.createNewFile();
            fileOutput = new FileOutputStream(recordFile);
            int minBufferSize = AudioRecord.getMinBufferSize(PcmToWavUtil.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Sized to the platform minimum, so each read fills at most this many bytes.
            buffer = new byte[minBufferSize];
            //初始化AudioRecord配置
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, PcmToWavUtil.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            //录音开始
            audioRecord.startRecording();
            audioRecord.getState();
            while (recording) {
                int read = audioRecord.read(buffer, 0, minBufferSize);
                // Zero and the negative error codes both end the run as a failure.
                if (read > 0) {
                    fileOutput.write(buffer, 0, read);
                } else {
                    if (callback != null) {
                        callback.onStart();
                    }
                    return false;
                }
            }
            // The WAV file reuses the PCM file's name stem, placed in the same cache directory.
            savedPath = StorageUtils.getCacheDir(AppContext.getApplication(), "Records")+ File.separator + FileUtils.getFileName(recordFile) + ".wav";
            PcmToWavUtil.getInstance().pcmToWav(tempFilePath, savedPath, true);
            return finishRecording();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            //录音失败
            if (callback != null) {
                callback.onStart();
            }
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    public void stopRecording() {
        recording = false;
    }


    /**
     * Runs synchronously on the calling thread and writes the file's bytes to the track unchanged.
     * Returns immediately if playback is already running.
     */
    public void playFile(File file, PlaybackListener listener) {
        if (playing) {
            return;
        }
        int channel = AudioFormat.CHANNEL_OUT_MONO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioTrack.getMinBufferSize(PcmToWavUtil.SAMPLE_RATE, channel, encoding);
        byte[] buffer = new byte[bufferSize];
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, PcmToWavUtil.SAMPLE_RATE, channel
                , encoding, Math.max(bufferSize, bufferSize), AudioTrack.MODE_STREAM);
        try {
            playing = true;
            inputStream = new FileInputStream(file);
            audioTrack.play();
            while (true) {
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                int i = audioTrack.write(buffer, 0, read);
                // Write errors are reported only while playing. Each failing write calls onError,
                // so one playback can report several errors.
                if (playing && (i == AudioTrack.ERROR_INVALID_OPERATION || i == AudioTrack.ERROR_DEAD_OBJECT || i == AudioTrack.ERROR_BAD_VALUE)) {
                    notifyError(listener);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            if (playing) {
                notifyError(listener);
            }
        } finally {
            // Runs after normal end, errors and an external stop alike, so onComplete is always
            // called after any onError.
            stopPlayback();
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    public void stopPlayback() {
        // The flag is cleared before the stream is closed. A read that then fails inside
        // playFile's loop lands in its catch with playing already false, so no error is reported.
        playing = false;
        if (inputStream != null) {
            closeQuietly(inputStream);
        }
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }


}
