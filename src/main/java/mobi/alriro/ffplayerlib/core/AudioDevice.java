/*
 * Plays 16-bit PCM through an AudioTrack in streaming mode that starts playing as soon as it is
 * built. Bytes passed to writeSamples are queued to it. After a failed setup or a release, every
 * write is quietly dropped.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 用 AudioTrack 播放 16 位 PCM
 */
public class AudioDevice {
    private AudioTrack track;

    public AudioDevice(int sampleRate, int channels) {
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        try {
            // The buffer is at least 4096 bytes, even when the reported minimum is smaller or is a
            // negative error code.
            int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096), AudioTrack.MODE_STREAM);
            track.play();
        } catch (Exception e) {
            // 没有音轨或采样率无效时不播放声音
            e.printStackTrace();
            track = null;
        }
    }

    /**
     * Synchronized with release, so a write never reaches a track that is being released.
     */
    public synchronized void writeSamples(byte[] samples) {
        if (track != null && samples != null) {
            track.write(samples, 0, samples.length);
        }
    }

    public synchronized void release() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }
}
