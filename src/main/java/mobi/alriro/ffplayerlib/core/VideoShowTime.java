/*
 * Contract for objects carrying a start and end time, settable together or separately, plus an
 * isMatchTime test.
 */
package mobi.alriro.ffplayerlib.core;

/**
 *描述视频开始时间和结束时间的接口
 **/

public interface VideoShowTime {
    long getStartTime();
    long getEndTime();
    void setTime(long startTime, long endTime);
    void setStartTime(long startTime);
    void setEndTime(long endTime);
    boolean isMatchTime();
}
