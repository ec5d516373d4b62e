/*
 * Holds the editing settings for one source video: filters, background, music, stickers, rotation,
 * output size and output path, plus a retained frame range and a list of deleted frame segments.
 * The retained range and the deleted list drive conversions between original frame indices,
 * indices in the trimmed timeline and a 0–1000 progress scale. getCropFrameFromCur and
 * getCurFrameFromCrop map in opposite directions, and both rely on addVideoDeletePart keeping the
 * list ordered by start frame. The constructor reads the source's rotation tag, and
 * createVideoPath builds a timestamped output file under external storage.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlendFilterRes;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.OriginalMusicRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.packages.AppPackages;

public class VideoConfig {

    private String videoPath;//原视频路径
    private FilterRes videoFilterRes;//视频滤镜资源

    private BlendFilterRes blendFilterRes;//视频合成滤镜;

    private List<CropVideoData> deleteCropDatas;//多个视频区段的删除部分;
    private CropVideoData retainCropData;//视频保留的区段;

    private BackgroundRes backgroundRes;//视频背景资源
    private MusicRes musicRes;//视频所选音频
    private VideoOutputSize outputSize = VideoOutputSize.DPI_640;//输出视频dpi
    private String videoOutPath = "/sdcard/OutVideo.mp4";//输出视频路径
    /**
     * Set from the source's rotation metadata in the constructor; stays 0 when the tag is missing
     * or unreadable.
     */
    private int rotate;//矫正角度
    private double frameWaitTime;
    private VideoRotation videoRotation = VideoRotation.ROTATE_0;
    private boolean bgMirrorFlag = false;

    private List<VideoSticker> videoStickerList;

    private boolean isUseVignette;



    /**
     * Formats milliseconds as minutes and seconds; the GMT zone keeps the device's time-zone
     * offset out of the result.
     */
    private SimpleDateFormat formatter;


    /**
     * @param videoPath 源文件全路径 + 文件名
     *
     */
    public VideoConfig(String videoPath) {
        this.videoPath = videoPath;

        musicRes = new OriginalMusicRes();

        // Starts as an empty range, so the trimmed length is zero until setVideoRetainPart or
        // setRetainCropData is called.
        retainCropData = new CropVideoData(0,0);
        deleteCropDatas = new ArrayList<CropVideoData>();

        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        // Any failure, such as an unreadable path or a non-numeric tag, is only printed and leaves
        // rotate at 0; the inner finally releases the retriever even when setDataSource throws.
        // The rotation key needs API 17, so older devices also keep 0.
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                retr.setDataSource(videoPath);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    if(rotation != null && !rotation.isEmpty()){
                        rotate=Integer.valueOf(rotation);
                    }
                }
            } finally {
                retr.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化视频显示的长度
     * @param time  输入视频的长度（ms）
     * @return
     */
    public String msConvertedMin(double time){
        // A Double is formatted as epoch milliseconds, so 75000 gives "01:15"; minutes wrap each
        // hour, so 3,660,000 ms (61 minutes) gives "01:00".
        String hms = formatter.format(time);
        return hms;
    }

    /**
     * 获取裁剪部分(删除部分)后，在原视频裁剪部分中的序列号;
     * @param curFrame 当前帧数
     * @return
     */
    public int getCropFrameFromCur(int curFrame){
        // Maps an original frame index to its index in the trimmed timeline by subtracting the
        // offsets of deleted segments before it, then the retained start. Example: retained start
        // 10, one deleted segment ending at 30 with offset 10, and curFrame 50 give 50 - 10 - 10 =
        // 30.
        int delSum = 0;

        if(getDeleteCropDatas() != null) {
            for (CropVideoData data : getDeleteCropDatas()) {
                // A segment counts when it ends after the retained start and either ends at or
                // before curFrame or contains it, so a frame inside a deleted segment is shifted
                // by that segment's whole offset.
                if(getStartFrameIndex() < data.getEndFrameIndex()
                        && (data.getEndFrameIndex() <= curFrame || data.contains(curFrame))){
                    delSum+=data.getOffset();
                }
            }

            curFrame-= delSum;
        }
        curFrame-= getStartFrameIndex();

        return curFrame;
    }

    /**
     * 获取原视频帧序号;
     * @param cropFrame 裁剪部分的序列号;
     * @return
     */
    public int getCurFrameFromCrop(int cropFrame){
        // Inverse of getCropFrameFromCur: begins at the retained start plus cropFrame and pushes
        // forward past each deleted segment reached, in list order. With the same example,
        // cropFrame 30 gives 40, the segment ending at 30 adds 10 to reach 50, and
        // getCropFrameFromCur(50) returns 30, so the loop stops.
        int rs = cropFrame;
        rs+= getStartFrameIndex();

        if(getDeleteCropDatas() == null){
            return rs;
        }
        for(CropVideoData data : getDeleteCropDatas()){
            if(getStartFrameIndex()<data.getEndFrameIndex()
                  && (data.getEndFrameIndex()<=rs
                  || data.contains(rs))){
                rs+=data.getOffset();
            }
            //已定位到正确帧数,返回裁剪帧数
            if(getCropFrameFromCur(rs) == cropFrame){
                break;
            }
        }
        return rs;
    }

    /**
     * 获取裁剪后总帧数
     * @return
     */
    public int getCropFrameNumber(){
        // Length of the retained range minus the offset of every deleted segment that overlaps it;
        // a segment only partly inside still subtracts its full offset. Example: retained 10 to
        // 100 with one overlapping segment of offset 10 gives 90 - 10 = 80.
        int leftFrame = getStartFrameIndex();
        int rightFrame = getLastFrameIndex();
        int rs = getLastFrameIndex()-getStartFrameIndex();
        if(getDeleteCropDatas() == null){
            return rs;
        }
        for(CropVideoData data : getDeleteCropDatas()){
            if(leftFrame < data.getEndFrameIndex()
                    && data.getStartFrameIndex() < rightFrame){
                rs-=data.getOffset();
            }
        }
        return rs;
    }


    public int getLastFrameIndex(){
        return retainCropData.getEndFrameIndex();
    }

    public int getStartFrameIndex(){
        return retainCropData.getStartFrameIndex();
    }

    public VideoOutputSize getOutputSize() {
        return outputSize;
    }

    public VideoConfig setOutputSize(VideoOutputSize outputSize) {
        this.outputSize = outputSize;
        return this;
    }

    public int getFrameFromProgress(int progress){
        // Progress runs from 0 to 1000: with 80 trimmed frames, progress 500 gives trimmed frame
        // 40, which is then mapped back to its original index.
        int i = (int)(getCropFrameNumber()*(progress/1000f));
        i =  getCurFrameFromCrop(i);

        return i;
    }

    public int getProgressFromFrame(int frame){
        int i = getCropFrameFromCur(frame);

        // Example: trimmed index 40 of 80 gives 500. With zero trimmed frames the float division
        // yields NaN or infinity, which the int cast turns into 0 or an extreme int value.
        return (int) (i/(float)getCropFrameNumber()*1000);
    }

    public void createVideoPath(){
        // When external storage is unavailable nothing is created and videoOutPath keeps its
        // previous value.
        File rootDFile = Environment.getExternalStorageDirectory();

        SimpleDateFormat outVideoFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date curDate =   new Date(System.currentTimeMillis());
        String timeStamp =   outVideoFormat.format(curDate);
        String format = ".mp4";

        if(rootDFile != null){

            String outPath = rootDFile.getAbsolutePath();
            String outPathDirectory = "";
            // Needs AppContext.context to be set; the folder is named after the app name that
            // AppPackages returns.
            outPath+="/"+AppPackages.getAppName(AppContext.context.getPackageName());

            outPathDirectory+=outPath;

            // The timestamp resolves to the second, so two calls within one second produce the
            // same path, and createNewFile then leaves the existing file as it is.
            outPath+="/video_"+timeStamp+format;

            videoOutPath = outPath;

            File directory = new File(outPathDirectory);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = new File(videoOutPath);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public VideoConfig setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public BackgroundRes getBackgroundRes() {
        return backgroundRes;
    }

    public VideoConfig setBackgroundRes(BackgroundRes backgroundRes) {
        this.backgroundRes = backgroundRes;
        return this;
    }

    public MusicRes getMusicRes() {
        return musicRes;
    }

    public VideoConfig setMusicRes(MusicRes musicRes) {
        this.musicRes = musicRes;
        return this;
    }

    public String getVideoOutPath() {
        return videoOutPath;
    }

    public VideoConfig setVideoOutPath(String videoOutPath) {
        this.videoOutPath = videoOutPath;
        return this;
    }

    public int getRotate() {
        return rotate;
    }

    public VideoConfig setRotate(int rotate) {
        this.rotate = rotate;
        return this;
    }

    public void setVideoRetainPart(int sFrame, int eFrame){
        // Mutates the existing retainCropData in place, so a reference obtained from
        // getRetainCropData sees the change.
        retainCropData.setStartFrameIndex(sFrame);
        retainCropData.setEndFrameIndex(eFrame);
    }

    public List<CropVideoData> getDeleteCropDatas() {
        return deleteCropDatas;
    }


    public CropVideoData getRetainCropData() {
        return retainCropData;
    }

    public void setRetainCropData(CropVideoData retainCropData) {
        this.retainCropData = retainCropData;
    }


    public void setDeleteCropDatas(List<CropVideoData> deleteCropDatas) {
        this.deleteCropDatas = deleteCropDatas;
    }

    /**
     * 添加删除区段;
     * @param sFrame
     * @param eFrame
     */
    public void addVideoDeletePart(int sFrame, int eFrame){
        // Merges the new segment with every stored segment whose start it contains or which
        // contains its start, then inserts it so the list stays sorted by start frame. Example:
        // with [0,10] and [20,30] stored, adding [5,25] absorbs both and leaves one segment
        // [0,30], provided contains reports 5 and 20 inside.
        CropVideoData cropVideoData = new CropVideoData(sFrame,eFrame);

        Iterator<CropVideoData> iterator    =   deleteCropDatas.iterator();
        while  (iterator.hasNext())  {
            CropVideoData data  = iterator.next();
            //将已删除部分删掉(与新区段重叠的并入新区段),重新调整
            if(cropVideoData.contains(data.getStartFrameIndex())
                     || data.contains(cropVideoData.getStartFrameIndex()))
            {
                cropVideoData.setStartFrameIndex(Math.min(cropVideoData.getStartFrameIndex(), data.getStartFrameIndex()));
                cropVideoData.setEndFrameIndex(Math.max(cropVideoData.getEndFrameIndex(), data.getEndFrameIndex()));
                iterator.remove();
            }
        }

        //按起始帧排序插入
        int index = 0;
        // Linear scan to the first start not below the new start; equal starts put the new segment
        // first.
        while (index < deleteCropDatas.size() && deleteCropDatas.get(index).getStartFrameIndex() < cropVideoData.getStartFrameIndex()) {
            index++;
        }
        deleteCropDatas.add(index, cropVideoData);
    }

    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    public VideoConfig setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
        return this;
    }

    public VideoRotation getVideoRotation() {
        return videoRotation;
    }

    public VideoConfig setVideoRotation(VideoRotation videoRotation) {
        this.videoRotation = videoRotation;
        return this;
    }


    public boolean isBgMirrorFlag() {
        return bgMirrorFlag;
    }

    public void setBgMirrorFlag(boolean bgMirrorFlag) {
        this.bgMirrorFlag = bgMirrorFlag;
    }
    public void setVideoStickerList(List<VideoSticker> videoStickerList) {
        this.videoStickerList = videoStickerList;
    }

    public List<VideoSticker> getVideoStickerList() {
        return videoStickerList;
    }


    public BlendFilterRes getBlendFilterRes() {
        return blendFilterRes;
    }

    public void setBlendFilterRes(BlendFilterRes blendFilterRes) {
        this.blendFilterRes = blendFilterRes;
    }

    public FilterRes getVideoFilterRes() {
        return videoFilterRes;
    }

    public void setVideoFilterRes(FilterRes videoFilterRes) {
        this.videoFilterRes = videoFilterRes;
    }

    public boolean isUseVignette() {
        return isUseVignette;
    }

    public void setUseVignette(boolean useVignette) {
        isUseVignette = useVignette;
    }

}
