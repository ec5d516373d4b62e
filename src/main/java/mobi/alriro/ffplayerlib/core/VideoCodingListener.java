/*
 * Callbacks for the start, per-frame progress, stop and failure of video encoding.
 */
package mobi.alriro.ffplayerlib.core;

public interface VideoCodingListener {

    /**
     * 开始编码
     */
    void start();

    void codingProgress(int currentFrame);

    void stop();

    /**
     * 编码失败, 输出文件已删除
     */
    void codingFailed();
}
