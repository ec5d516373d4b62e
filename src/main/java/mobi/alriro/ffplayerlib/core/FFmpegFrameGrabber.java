package mobi.alriro.ffplayerlib.core;

import android.util.Log;

//这类仅支持本地视频截屏操作和音频数组的获得
public class FFmpegFrameGrabber{
	/**
	 * Handle from the native layer; every native call passes it to pick the matching native
	 * object.
	 */
	private int callID;
	/**
	 * Only set by stop(). The read methods just log when it is set, and still read.
	 */
	private boolean stopflag=false;

	/**
	 * videoPath 视频路径 同时创建ffGrabber对象
	 * @param videoPath
	 */
	public FFmpegFrameGrabber(String videoPath){
		//1.新建一个对应的ffmpegController对象，callID
		callID = jniCreateDefault(videoPath);
	}

	public void startUnsafe() {
		jniStartUnsafe(callID);
	}


	public int getLengthInFrames() {
		return jniGetLengthInFrames(callID);
	}

	public int getLengthInSamples() {
		return jniGetLengthInSamples(callID);
	}

	public int getImageWidth() {
		return jniGetImageWidth(callID);

	}


	public int getImageHeight() {
		return jniGetImageHeight(callID);

	}


	public int getAudioChannels() {
		return jniGetAudioChannels(callID);

	}

	public void setFrameNumber(int frameNumber) {
		jniSetFrameNumber(callID,frameNumber);
	}

	public long getLengthInTime() {
		return jniGetLengthInTime(callID);
	}

	public double getFrameRate() {
		return jniGetFrameRate(callID);
	}

	/**
	 * pixs must hold one full frame. FramePreviewGripper allocates width*height*2 bytes and copies
	 * them into an RGB_565 bitmap.
	 */
	public void readFrameToArray(byte[] pixs) {
		if (stopflag)
		{
			Log.i("MyData","readFrameToArray");
		}

		jniReadFrameToArray(callID,pixs);
	}

	public void readFrameYUV( byte[][] pixs)
	{
		// A null array is ignored rather than passed to native code.
		if(pixs == null)return;
		jniReadFrameYUV(callID,pixs);
	}

	public int getSampleRate() {
		return jniGetSampleRate(callID);
	}

	public byte[] readSample() {
		if (stopflag)
		{
			Log.i("MyData","readFrameToArray");
		}

		return jniReadSample(callID);
	}

	public byte[][]  readSampleData() {
		return getSampleData(callID);
	}

	public String getFormat() {
		return jniGetFormat(callID);
	}

	public int getVideoCodec() {
		return jniGetVideoCodec(callID);
	}

	public int getAudioCodec() {
		return jniGetAudioCodec(callID);
	}

	public void thisTest() {
		thisTest(callID);
	}

	public void stop() {
		stopflag = true;
        Log.i("MyData","stop");
	}

	/**
	 * Frees the native object behind callID. FramePreviewGripper calls stop() and then this, and
	 * drops its reference.
	 */
	public void release() {
        Log.i("MyData","release");
        jniRelease(callID);
	}

	public void skipFrame() {
		jniSkipFrame(callID);
	}

    static {
         // The libraries are loaded in this order so that each one's dependencies are loaded
         // before ffplayer, which uses them all.
         System.loadLibrary("avutil");
         System.loadLibrary("swscale");
         System.loadLibrary("swresample");
         System.loadLibrary("avcodec");
         System.loadLibrary("avformat");
         System.loadLibrary("gnustl_shared");
         System.loadLibrary("ffplayer");
     }

	private native void  jniSkipFrame(int callID);

	private native int jniCreateDefault(String videoPath);


	private native void jniStartUnsafe(int callID);

	private native int jniGetLengthInFrames(int callID);

	private native int jniGetLengthInSamples(int callID);

	private native int jniGetImageWidth(int callID);

	private native int jniGetImageHeight(int callID);

	private native int jniGetAudioChannels(int callID);

	private native void jniSetFrameNumber(int callID, int frameNumber);

	private native long jniGetLengthInTime(int callID);

	private native double jniGetFrameRate(int callID);

	private native void jniReadFrameToArray(int callID, byte[] pixs);

	private native void jniReadFrameYUV(int callID, byte[][] pixs);

	private native byte[] jniReadSample(int callID);


	private native int jniGetSampleRate(int callID);

	private native String jniGetFormat(int callID);

	private native int jniGetVideoCodec(int callID);

	private native int jniGetAudioCodec(int callID);

	private native byte[][] getSampleData(int callID);

	private native void thisTest(int callID);

	private native void jniStop(int callID);

    private native void jniRelease(int callID);

	/**
	 * Same as startUnsafe(). FramePreviewGripper calls it before reading the image size or any
	 * frame.
	 */
	public void start() {
		startUnsafe();
	}
}
