/*
 * Java front for a native encoder that builds a local video file from raw image buffers. The
 * constructor passes the output path and frame size to the native side at once. The setters only
 * forward encoding options. startUnsafe, recordImage and stop drive the encoding. The Java object
 * keeps no fields of its own, so all encoder state lives in the native library.
 */
package mobi.alriro.ffplayerlib.core;

//这个类仅支持本地视频BMP的合成功能
public class FFmpegFrameRecorder {

	/**
	 * The path and dimensions reach native state during construction, before any setter can run.
	 */
	public FFmpegFrameRecorder(String videoPath, int videoWidth, int videoHeight){
		jniSetVideoPath(videoPath);
		jniSetImageWidth(videoWidth);
		jniSetImageHeight(videoHeight);
	}


	public void setFormat(String format) {
		jniSetFormat(format);

	}

	public void setSampleRate(int sampleRate) {
		jniSetSampleRate(sampleRate);
	}


	public void setAudioQuality(double audioQuality) {
		jniSetAudioQuality(audioQuality);
	}


	public void setVideoQuality(double videoQuality) {
		jniSetVideoQuality(videoQuality);
	}


	public void setVideoCodec(int videoCodec) {
		jniSetVideoCodec(videoCodec);
	}

	public void setAudioCodec(int audioCodec) {
		jniSetAudioCodec(audioCodec);

	}

	public void setAudioChannels(int audioChannels) {
		jniSetAudioChannels(audioChannels);
	}

	public void setFrameRate(double frameRate) {
		jniSetFrameRate(frameRate);
	}


	public void setVideoBitrate(int bitrate) {
		jniSetVideoBitrate(bitrate);
	}

	public void startUnsafe() {
		jniStartUnsafe();
	}

	public void stop() {
		jniStop();
	}

	public void recordImage(byte[] image) {
		jniRecordImage(image);
	}


    static {
         // These libraries load in this order when the class is initialised, so they are in place
         // before any native method here is called. If one is missing, class loading fails with
         // UnsatisfiedLinkError.
         System.loadLibrary("avutil");
         System.loadLibrary("swscale");
         System.loadLibrary("swresample");
         System.loadLibrary("avcodec");
         System.loadLibrary("avformat");
         System.loadLibrary("gnustl_shared");
         System.loadLibrary("ffplayer");
     }

	private native void jniSetVideoPath(String videoPath);

	private native void jniSetImageWidth(int videoWidth);

	private native void jniSetImageHeight(int videoHeight);

	private native void jniSetAudioChannels(int audioChannels);

	private native void jniSetAudioCodec(int audioCodec);

	private native void jniSetVideoCodec(int videoCodec);

	private native void jniSetVideoQuality(double videoQuality);

	private native void jniSetAudioQuality(double audioQuality);

	private native void jniSetSampleRate(int sampleRate);

	private native void jniSetFormat(String format);

	private native void jniSetFrameRate(double frameRate);

	private native void jniSetVideoBitrate(int bitrate);

	private native void jniStartUnsafe();

	private native void jniStop();

    private native boolean jniRecordImage(byte[] image);

	/**
	 * Unlike the private native methods above, this one is public and has no Java wrapper.
	 */
	public native void putSameleArray(int position, int mode, byte[][] pixs);

}
