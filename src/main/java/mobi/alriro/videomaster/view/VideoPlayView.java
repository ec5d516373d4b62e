/*
 * Hosts the video preview and forwards editing commands to an FFmpegPlayer. setVideoConfig must
 * come first, because it builds the player that play, pause, progress, listener and getVideoMcoms
 * all call. The player drives two views, a foreground TopPlayView and a background BgPlayView,
 * through one observer list. Crop edits are written into the shared VideoConfig. Backup, restore
 * and clear let a caller try preview edits and then keep or roll back the crop state. Rotation and
 * mirror changes update the config first and then tell the views that draw them.
 */
package mobi.alriro.videomaster.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.CropVideoData;
import mobi.alriro.ffplayerlib.core.VideoConfig;
import mobi.alriro.ffplayerlib.core.VideoRotation;
import mobi.alriro.ffplayerlib.player.BgPlayView;
import mobi.alriro.ffplayerlib.player.FFmpegPlayer;
import mobi.alriro.ffplayerlib.player.TopPlayView;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.player.VideoPlayObserver;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videomaster.R;

public class VideoPlayView extends FrameLayout {
    private BgPlayView bgPlayView;
    private TopPlayView topPlayView;

    private VideoConfig videoConfig;

    /**
     * Snapshot of the retained crop taken by backupCropData. It is null until a backup exists and
     * after clearCropBackup, and restoreCropData then skips it.
     */
    private CropVideoData retainBackup;
    /**
     * Copy of the delete-part list from backup time. Only the list is copied, so its CropVideoData
     * elements are shared with the config.
     */
    private List<CropVideoData> delBackupList;

    private FFmpegPlayer glFfmpegPlayer;

    /**
     * Created on the constructing thread, which is normally the UI thread, so the delayed layout
     * runs there.
     */
    private Handler handler = new Handler();

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_video_play, this, true);
        topPlayView = (TopPlayView) findViewById(R.id.gl_play_view);
        bgPlayView = (BgPlayView) findViewById(R.id.gpu_image_view);
    }

    /**
     * Builds the player and then sets its data source. Calling it again replaces the player, and
     * any listener set on the old player is not carried over.
     */
    public void setVideoConfig(final VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
        initPlayer();

        glFfmpegPlayer.setDataSource(videoConfig.getVideoPath());
    }

    @Override
    protected void onSizeChanged(final int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout is redone 200 ms after every size change, and only once a player exists. It
        // uses the player's reported video size and the config's rotation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (glFfmpegPlayer != null) {
                    initLayout(glFfmpegPlayer.getWidth(), glFfmpegPlayer.getHeight(), videoConfig.getRotate());
                }
            }
        }, 200);
    }

    /**
     * Forces the view into a square whose side is the screen width, for example 1080x1080 on a
     * 1080 px wide screen. Both layers get the same source size, target size and rotation, so they
     * stay aligned.
     */
    private void initLayout(int videoWidth, int videoHeight, int rotation) {
        int newW = ScreenInfoUtil.screenWidth(getContext());
        getLayoutParams().width = newW;
        getLayoutParams().height = newW;
        topPlayView.initLayout(videoWidth, videoHeight, newW, newW, rotation);
        bgPlayView.initLayout(videoWidth, videoHeight, newW, newW, rotation);
        requestLayout();
    }

    public void initPlayer() {
        // Both layers are registered as observers, so every frame from the player reaches the
        // foreground and the background view.
        List<VideoPlayObserver> list = new ArrayList<>();
        list.add(topPlayView);
        list.add(bgPlayView);
        glFfmpegPlayer = new FFmpegPlayer(videoConfig,list);
        glFfmpegPlayer.setLooping(false);
        bgPlayView.setBackgroundRes(videoConfig.getBackgroundRes());
    }

    public String getVideoMcoms(){
        return glFfmpegPlayer.getMcoms();
    }

    public void play() {
        glFfmpegPlayer.play();
    }

    public void stop() {
        glFfmpegPlayer.stop();
    }

    public void pause() {
        glFfmpegPlayer.pause();
    }

    public void setPlayProgress(int progress) {
        glFfmpegPlayer.setPlayProgress(progress);
    }


    public void setPreviewProgress(int progress) {
        glFfmpegPlayer.setPreviewProgress(progress);
    }


    /**
     * If clone throws, the exception is printed. In that case the delete list is not copied
     * either, because the clone comes first.
     */
    public void backupCropData(){
        try {
            retainBackup = videoConfig.getRetainCropData().clone();
            delBackupList = new ArrayList<>(videoConfig.getDeleteCropDatas());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void restoreCropData(){
        if(retainBackup != null){
            try {
                // Restores a fresh clone rather than the backup itself, so later edits to the
                // config cannot alter the saved snapshot. The same holds for the list copy below.
                videoConfig.setRetainCropData(retainBackup.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        if(delBackupList != null){
            videoConfig.setDeleteCropDatas(new ArrayList<>(delBackupList));
        }
    }

    /**
     * After this, restoreCropData does nothing until the next backup, so the current preview edits
     * stay in the config.
     */
    public void clearCropBackup(){
        retainBackup = null;
        delBackupList = null;
    }

    public void setRetainPart(int sProgress,int eProgress){
        // Progress is on a 0–1000 scale of the crop's frame count. For example, 300 frames and a
        // progress of 250 give (int)(300 × 0.25) = 75. That value then passes through
        // getCurFrameFromCrop before use.
        int sNumber = (int) (videoConfig.getCropFrameNumber() * (sProgress/1000.0f));
        sNumber = videoConfig.getCurFrameFromCrop(sNumber);
        int eNumber = (int) (videoConfig.getCropFrameNumber() * (eProgress/1000.0f));
        eNumber = videoConfig.getCurFrameFromCrop(eNumber);
        videoConfig.setVideoRetainPart(sNumber,eNumber);
    }

    public void addDeletePart(int sProgress, int eProgress){
        int sNumber = (int) (videoConfig.getCropFrameNumber() * (sProgress/1000.0f));
        sNumber = videoConfig.getCurFrameFromCrop(sNumber);
        int eNumber = (int) (videoConfig.getCropFrameNumber() * (eProgress/1000.0f));
        eNumber = videoConfig.getCurFrameFromCrop(eNumber);
        videoConfig.addVideoDeletePart(sNumber,eNumber);
    }

    /**
     * Restores the backup first, so each preview call replaces the previous preview instead of
     * stacking on top of it. This works only if backupCropData ran beforehand.
     */
    public void setPreviewRetainPart(int sProgress,int eProgress){
        restoreCropData();
        int sNumber = (int) (videoConfig.getCropFrameNumber() * (sProgress/1000.0f));
        sNumber = videoConfig.getCurFrameFromCrop(sNumber);
        int eNumber = (int) (videoConfig.getCropFrameNumber() * (eProgress/1000.0f));
        eNumber = videoConfig.getCurFrameFromCrop(eNumber);
        videoConfig.setVideoRetainPart(sNumber,eNumber);
    }

    public void setPreviewDeletePart(int sProgress, int eProgress){
        // Because of the restore, repeated preview calls during a drag leave just one delete part
        // on top of the backed-up state, not one per call.
        restoreCropData();
        int sNumber = (int) (videoConfig.getCropFrameNumber() * (sProgress/1000.0f));
        sNumber = videoConfig.getCurFrameFromCrop(sNumber);
        int eNumber = (int) (videoConfig.getCropFrameNumber() * (eProgress/1000.0f));
        eNumber = videoConfig.getCurFrameFromCrop(eNumber);
        videoConfig.addVideoDeletePart(sNumber,eNumber);
    }

    /**
     * Rewinds by seeking to progress 0 and leaves the play state to the player.
     */
    public void playBack() {
        setPlayProgress(0);
    }

    public void playBackAndPause(){
        glFfmpegPlayer.playBackAndPause();
    }

    public void setVideoPlayListener(VideoPlayListener playListener){
        glFfmpegPlayer.setPlayListener(playListener);
    }

    /**
     * The config and the background view are updated together, so a player built later by
     * initPlayer uses the same background.
     */
    public void changeBackground(BackgroundRes res) {
        videoConfig.setBackgroundRes(res);
        bgPlayView.setBackgroundRes(res);
    }


    public BackgroundRes getBackgroundRes(){
        return videoConfig.getBackgroundRes();
    }

    /**
     * Steps to the next VideoRotation constant in declaration order. After the last constant it
     * wraps to ROTATE_0. For example, with four constants the one at ordinal 3 goes back to
     * ROTATE_0.
     */
    public void postRotateVideo(){
        VideoRotation videoRotation = videoConfig.getVideoRotation();
        int videoRotationInt = videoRotation.ordinal();
        if(videoRotationInt == VideoRotation.values().length -1){
            videoRotation = VideoRotation.ROTATE_0;
        }else {
            videoRotation = VideoRotation.values()[videoRotationInt +1];
        }
        videoConfig.setVideoRotation(videoRotation);
        topPlayView.postRotateVideo(videoRotation);
        bgPlayView.postRotateVideo(videoRotation);
    }

    /**
     * Toggles the mirror flag in the config and asks only the background layer to mirror. The
     * foreground layer is left unchanged.
     */
    public void postBackgroundMirror(){
        videoConfig.setBgMirrorFlag(! videoConfig.isBgMirrorFlag());
        bgPlayView.postMirrorVideo();
    }
}
