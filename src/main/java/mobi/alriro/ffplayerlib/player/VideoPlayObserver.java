/*
 * Receives each decoded frame, either as a Bitmap or as three YUV plane buffers with the frame's
 * width and height; BgPlayView uses only the YUV form.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface VideoPlayObserver {

	public void updateFrame(Bitmap bmp);

	public void updateFrameToYUV(ByteBuffer[] yuv, int videoWidth,
                                 int videoHeight);

}
