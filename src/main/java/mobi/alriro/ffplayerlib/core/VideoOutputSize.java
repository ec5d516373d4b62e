/*
 * Output presets pairing a width with a bit-rate value; VideoConfig defaults to DPI_640.
 */
package mobi.alriro.ffplayerlib.core;

public enum VideoOutputSize {
    DPI_320(320,180000),
    DPI_480(480,500000),
    DPI_640(640,850000),
    DPI_720(720,1000000),
    DPI_1080(1080,1200000);

    public int width;
    public int bitRate;

    VideoOutputSize(int w, int bitRate){
        this.width = w;
        this.bitRate = bitRate;
    }


}
