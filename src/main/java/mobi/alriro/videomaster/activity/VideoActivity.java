/*
 * Runs the video editing screen. It builds a VideoConfig from the path in the launching intent,
 * hands it to a VideoPlayView, and swaps panels in three FrameLayout containers to move between
 * the default state (bottom bar plus progress bar), crop mode, background selection and blur
 * adjustment. Player callbacks keep playStatus and the play button's icon and label in step, while
 * the play button and the panels call back into the player. Each panel is created lazily by an add
 * method and detached and nulled by its remove method, so an add call does nothing while its panel
 * is already shown.
 */
package mobi.alriro.videomaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import mobi.alriro.ffplayerlib.core.VideoConfig;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videomaster.R;
import mobi.alriro.videomaster.ad.FacebookNativeBannerLoader;
import mobi.alriro.videomaster.application.VideoMasterApplication;
import mobi.alriro.videomaster.resource.BackgroundManager;
import mobi.alriro.videomaster.view.VideoPlayView;
import mobi.alriro.videomaster.widget.AdjustBarView;
import mobi.alriro.videomaster.widget.BackgroundListAdapter;
import mobi.alriro.videomaster.widget.BackgroundListView;
import mobi.alriro.videomaster.widget.BottomBarView;
import mobi.alriro.ffplayerlib.widgets.CropSeekBar;
import mobi.alriro.videomaster.widget.DefineOperationBar;
import mobi.alriro.videomaster.widget.ProgressSeekBar;
import mobi.alriro.videomaster.widget.VideoCropView;
import mobi.alriro.videomaster.widget.VideoPlayProgressView;

public class VideoActivity extends FragmentActivityTemplate{

    private VideoPlayView playView;
    private TextView appNameText;

    /**
     * Mirrors the last state reported by the player and decides what the play button does: RUNING
     * pauses, PAUSE plays and STOP calls playBack.
     */
    public enum PlayStatus {
        RUNING,
        PAUSE,
        STOP
    }


    private View saveButton;
    private View playButton;
    private ImageView playImage;
    private TextView playText;
    /**
     * Starts as RUNING, so a click before any player callback pauses playback.
     */
    private PlayStatus playStatus = PlayStatus.RUNING;
    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here,
     * including the delayed hides and plays, runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Holds at most one of the progress bar, background list or blur adjust bar at a time, except
     * that the background list is only hidden while the blur bar is added.
     */
    private FrameLayout secondaryMenu;
    /**
     * Holds either the bottom bar or the operation bar, swapped by the add and remove methods
     * below.
     */
    private FrameLayout toorMenu;
    private FrameLayout cropMenu;

    private VideoPlayProgressView playProgressView;
    private VideoCropView cropView;
    private BackgroundListView backgroundView;
    private AdjustBarView adjustBarView;
    private DefineOperationBar operationBar;
    private BottomBarView bottomBarView;


    private VideoConfig videoConfig;
    private PowerManager.WakeLock wakeLock;
    private FacebookNativeBannerLoader fbAdLoader;

    /**
     * Limits the layout sizing in onResume to the first resume after creation.
     */
    private boolean isCreate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The path comes from the intent extra keyed by GalleryActivity.VIDEO_PATH and is passed
        // to VideoConfig unchanged.
        String path = getIntent().getStringExtra(GalleryActivity.VIDEO_PATH);

        videoConfig = new VideoConfig(path);

        BackgroundManager manager = BackgroundManager.getSingletonManager(this);
        // The resource at index 0 becomes the default background and is set before iniView, so the
        // player gets a config that already carries a background.
        BackgroundRes res = manager.getRes(0);
        videoConfig.setBackgroundRes(res);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Created here but held only between onResume and onPause, where each acquire is matched
        // by one release.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,"Screen Lock");
        // Must run after videoConfig is ready, because the player and every panel are given that
        // config.
        iniView();
        loadAD();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once: the play frame is made square at the full screen width, so a 1080 px wide
        // screen gives a 1080 by 1080 frame.
        if(isCreate){
            isCreate = false;
            View videoPlayfl = findViewById(R.id.video_play_fl);
            int screenWidth = ScreenInfoUtil.screenWidth(this);
            videoPlayfl.getLayoutParams().width = screenWidth;
            videoPlayfl.getLayoutParams().height = screenWidth;
            // On large devices a crop view is built ahead of crop mode, so progress callbacks
            // reach it and resuming from PAUSE waits 200 ms before playing.
            if(VideoMasterApplication.islargeDevice){
                if (cropView == null) {
                    cropView = new VideoCropView(VideoActivity.this, videoConfig);
                }
            }
        }
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onStop() {
        // Playback is paused whenever the screen leaves view, which also drives the pause callback
        // that switches the button to its play state.
        playView.pause();
        super.onStop();
    }

    /**
     * Finds the containers and views, wires the player, save and play button listeners, and then
     * shows the default bottom bar and progress bar.
     */
    private void iniView(){
        secondaryMenu = (FrameLayout) findViewById(R.id.secondary_menu_fl);
        toorMenu = (FrameLayout) findViewById(R.id.bottom_bar_fl);
        cropMenu = (FrameLayout) findViewById(R.id.crop_bar_fl);


        playView = (VideoPlayView) findViewById(R.id.video_play_view);
        playView.setVideoConfig(videoConfig);

        saveButton = findViewById(R.id.btn_share);
        appNameText = (TextView) findViewById(R.id.app_name_text);
        appNameText.setTypeface(VideoMasterApplication.TextFont);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoActivity.this,ShareActivity.class);
                // The config is passed through a static field on ShareActivity and set before
                // startActivity, so the share screen sees every edit made so far.
                ShareActivity.videoConfig = videoConfig;
                startActivity(intent);
            }
        });

        // The play button fields read here are looked up further down in this method; the
        // callbacks read them whenever they fire.
        playView.setVideoPlayListener(new VideoPlayListener() {
            @Override
            public void start() {
                playStatus = PlayStatus.RUNING;
                playImage.setImageResource(R.drawable.btn_pause_selector);
                playText.setText(R.string.editor_pause);
                // Each start or resume shows the pause state and schedules the play button to hide
                // after five seconds.
                hidePlayButtonLater();
            }

            @Override
            public void stop() {
                playStatus = PlayStatus.STOP;
                playImage.setImageResource(R.drawable.btn_replay_selector);
                playText.setText(R.string.editor_replay);
            }

            // Progress goes to whichever of the progress bar and crop view exist; either is null
            // while its panel is removed, for example the progress bar during crop or background
            // editing.
            @Override
            public void playProgress(int progress) {
                if (playProgressView != null) {
                    playProgressView.setVideoProgress(progress);
                }
                if (cropView != null) {
                    cropView.setVideoProgress(progress);
                }
            }

            @Override
            public void playTime(String time) {
                if (playProgressView != null) {
                    playProgressView.setNowTime(time);
                }
                if (cropView != null) {
                    cropView.setNowTime(time);
                }

            }

            @Override
            public void playNowFrameNumber(int curFrameNumber) {

            }

            @Override
            public void pause() {
                playStatus = PlayStatus.PAUSE;
                playImage.setImageResource(R.drawable.btn_play_selector);
                playText.setText(R.string.editor_play);
            }

            @Override
            public void resumePlay() {
                playStatus = PlayStatus.RUNING;
                playImage.setImageResource(R.drawable.btn_pause_selector);
                playText.setText(R.string.editor_pause);
                hidePlayButtonLater();
            }
        });
        playView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the player shows the play button again and restarts its five second
                // hide; returning false leaves the event unconsumed.
                playButton.setVisibility(View.VISIBLE);
                hidePlayButtonLater();
                return false;
            }
        });
        playView.requestLayout();

        playButton = findViewById(R.id.btn_play);
        playImage = (ImageView) findViewById(R.id.play_image);
        playText = (TextView) findViewById(R.id.play_text);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (playStatus) {
                    case RUNING:
                        playView.pause();
                        break;
                    case PAUSE:
                        // When a crop view exists, play is posted 200 ms later instead of being
                        // called at once.
                        if (cropView != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playView.play();
                                }
                            }, 200);
                        } else {
                            playView.play();
                        }
                        break;
                    case STOP:
                        playView.playBack();
                        break;
                }
            }
        });

        addBottomBar();
        addPlayProgreesBar();
    }

    /**
     * 5秒后隐藏播放按钮, 取代之前尚未执行的隐藏
     */
    private void hidePlayButtonLater() {
        // Both the cancel and the post use playButton as the token, so only an earlier pending
        // hide is dropped; touches at 0 s and 3 s give a single hide at 8 s.
        handler.removeCallbacksAndMessages(playButton);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {

                playButton.setVisibility(View.GONE);
            }
        }, playButton, SystemClock.uptimeMillis() + 5000);
    }

    private void addBottomBar() {

        if (bottomBarView == null) {
            bottomBarView = new BottomBarView(this);
            // CROP and BG swap out the default panels and the save button, while MIRROR and ROTATE
            // act on the player and leave the panels in place.
            bottomBarView.setListenr(new BottomBarView.BottomBarListenr() {
                @Override
                public void clickButton(BottomBarView.BottomBarBtns btn) {
                    if (btn == BottomBarView.BottomBarBtns.CROP) {
                        removePlayProgreesBar();
                        removeBottomBar();
                        saveButton.setVisibility(View.GONE);
                        addCropView();
                    } else if (btn == BottomBarView.BottomBarBtns.BG) {
                        removePlayProgreesBar();
                        removeBottomBar();
                        saveButton.setVisibility(View.GONE);
                        addBackgroundView();
                        addDefineOperaticonBar(DefineOperationBar.DefineOperationType.BG_SELECT);
                    }else if(btn == BottomBarView.BottomBarBtns.MIRROR){
                        playView.postBackgroundMirror();
                    }else if(btn == BottomBarView.BottomBarBtns.ROTATE){
                        playView.postRotateVideo();
                    }
                }
            });
            toorMenu.addView(bottomBarView);
        }

    }
    private void removeBottomBar() {
        if (bottomBarView != null) {
            toorMenu.removeView(bottomBarView);
            // Nulling the field lets the next addBottomBar build a new bar with a new listener,
            // since addBottomBar only builds when the field is null.
            bottomBarView = null;
        }
    }

    private void addPlayProgreesBar() {
        if (playProgressView == null) {
            playProgressView = new VideoPlayProgressView(this, videoConfig);
            // Only the release of the drag seeks the player; start and change events are ignored,
            // so the video does not move while the finger is down.
            playProgressView.setProgressChangeListener(new ProgressSeekBar.ProgressChangeListener() {
                @Override
                public void onStartTouch(int gProgress) {

                }

                @Override
                public void onChangeProgress(int gProgress) {

                }

                @Override
                public void onStopTouch(int gProgress) {
                    playView.setPlayProgress(gProgress);
                }
            });
            // The player's getVideoMcoms result is handed to the bar right after creation.
            playProgressView.setMcoms(playView.getVideoMcoms());
            secondaryMenu.addView(playProgressView);
        }

    }
    private void removePlayProgreesBar() {
        if (playProgressView != null) {
            secondaryMenu.removeView(playProgressView);
            playProgressView = null;
        }

    }



    private void addCropView() {

        // The view may already exist from onResume or from removeCropView on large devices; a new
        // listener pair is attached either way.
        if (cropView == null) {
            cropView = new VideoCropView(this, videoConfig);
        }

        cropView.setProgressChangeListener(new CropSeekBar.ProgressChangeListener() {
            // These values live in each new listener instance, so they start at 0 every time crop
            // mode is entered; lastTime is shared by both handles.
            int lastSpro;
            int lastEpro;
            long lastTime;

            @Override
            public void onHeadChanging(int gProgress) {
                // Previews only when the handle passes the last previewed value and more than 120
                // ms have gone by: with lastSpro 10 and lastTime 1000, a move to 15 at 1100 is
                // skipped, while a move to 18 at 1130 previews and stores 18.
                if(lastSpro < gProgress){
                    long nT = System.currentTimeMillis();
                    if(nT - lastTime > 120){
                        playView.setPreviewProgress(gProgress);
                        lastTime = nT;
                        lastSpro = gProgress;
                    }
                }

            }

            @Override
            public void onEndChanging(int gProgress) {
                // Same throttle for the end handle; moves toward smaller values are not previewed
                // until the stop callback.
                if(lastEpro < gProgress){
                    long nT = System.currentTimeMillis();
                    if(nT - lastTime > 120){
                        playView.setPreviewProgress(gProgress);
                        lastTime  = nT;
                        lastEpro = gProgress;
                    }
                }

            }

            @Override
            public void onHeadStart(int gProgress) {
                // The drag baseline is the starting position, and restoreCropData runs before any
                // preview of the new position.
                lastSpro = gProgress;
                playView.restoreCropData();
            }

            @Override
            public void onEndStart(int gProgress) {
                lastEpro = gProgress;
                playView.restoreCropData();
            }

            @Override
            public void onHeadStop(int gProgress) {
                // The final position is always previewed, then the preview range is applied and
                // the crop view is given the player's updated getVideoMcoms result.
                playView.setPreviewProgress(gProgress);
                setPreviewCropPart();
                cropView.setMcoms(playView.getVideoMcoms());
            }

            @Override
            public void onEndStop(int gProgress) {
                playView.setPreviewProgress(gProgress);
                setPreviewCropPart();
                cropView.setMcoms(playView.getVideoMcoms());
            }
        });
        cropView.setCropOperationListenr(new DefineOperationBar.DefineOperationListenr() {
            @Override
            public void onCancel() {
                // Cancel restores the data saved by backupCropData in addCropView, drops that
                // backup and brings back the default panels.
                playView.restoreCropData();
                playView.clearCropBackup();
                removeCropView();
                addBottomBar();
                addPlayProgreesBar();
                saveButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {

                // Restoring and clearing the backup comes first, so the committed range is applied
                // to the crop data as it was when crop mode was entered.
                playView.restoreCropData();

                playView.clearCropBackup();
                if (cropView != null) {
                    int hProgress = cropView.gethProgress();
                    int eProgress = cropView.geteProgress();
                    // RETAIN sets the handle range with setRetainPart, while DELETE adds it with
                    // addDeletePart, so DELETE ranges add up over repeated crops.
                    switch (cropView.getCropType()) {
                        case RETAIN:
                            playView.setRetainPart(hProgress, eProgress);
                            break;
                        case DELETE:
                            playView.addDeletePart(hProgress, eProgress);
                            break;
                    }
                }

                removeCropView();
                addBottomBar();
                addPlayProgreesBar();
                saveButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetain() {
                // Switching type re-previews the current handle range and then calls
                // playBackAndPause.
                if (cropView != null) {
                    cropView.setCropType(VideoCropView.CropType.RETAIN);
                    setPreviewCropPart();
                    playView.playBackAndPause();
                }
            }

            @Override
            public void onRemove() {
                if (cropView != null) {
                    cropView.setCropType(VideoCropView.CropType.DELETE);
                    setPreviewCropPart();
                    playView.playBackAndPause();
                }
            }
        });

        // The crop data is backed up after the view is attached and before any preview can change
        // it.
        cropMenu.addView(cropView);
        cropView.setMcoms(playView.getVideoMcoms());
        playView.backupCropData();
        // Only when playing, playBackAndPause is posted 100 ms later; a paused or stopped player
        // is left as it is.
        if (playStatus == PlayStatus.RUNING) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playView.playBackAndPause();
                }
            }, 100);
        }

    }

    private void addBackgroundView() {
        if (backgroundView == null) {
            backgroundView = new BackgroundListView(this);
            backgroundView.setListenr(new BackgroundListAdapter.BackgroundAdapterListener() {

                @Override
                public void onClick(BackgroundRes res) {
                    // A picked background is applied to the player at once; it is kept when the
                    // operation bar's success is pressed.
                    playView.changeBackground(res);
                }

                @Override
                public void onClickBlur() {
                    // The operation bar must be removed first, because addDefineOperaticonBar only
                    // builds a bar when none exists.
                    removeDefineOperaticonBar();
                    addBlurAdjustBar();
                    addDefineOperaticonBar(DefineOperationBar.DefineOperationType.BLUR_ADJUNST);
                }

            });
            secondaryMenu.addView(backgroundView);
        }

    }

    private void removeBackgroundView() {
        if (backgroundView != null) {
            secondaryMenu.removeView(backgroundView);
            backgroundView = null;
        }

    }

    /**
     * The background list is hidden rather than removed, so returning from blur adjustment only
     * has to make it visible again.
     */
    private void addBlurAdjustBar(){
        if(adjustBarView == null){
            if(backgroundView != null){
                backgroundView.setVisibility(View.GONE);
            }

            adjustBarView = new AdjustBarView(this);
            adjustBarView.setSeekBarChangeListenr(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BackgroundRes res = playView.getBackgroundRes();
                    if(res instanceof BlurBackgroundRes){
                        BlurBackgroundRes blurBackgroundRes = (BlurBackgroundRes)res;
                        // The seek bar value is used directly as the blur radius, and only when
                        // the current background is a BlurBackgroundRes.
                        blurBackgroundRes.setBlurRadius(progress);
                        playView.changeBackground(blurBackgroundRes);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            secondaryMenu.addView(adjustBarView);

            // The seek bar starts at the current blur radius, so the first position matches the
            // background on screen.
            BackgroundRes res = playView.getBackgroundRes();
            if(res instanceof BlurBackgroundRes){
                BlurBackgroundRes blurBackgroundRes = (BlurBackgroundRes)res;
                adjustBarView.setSeekBarProgress(blurBackgroundRes.getBlurRadius());
            }

        }
    }
    private void removeBlurAdjustBar(){
        if(adjustBarView != null){
            secondaryMenu.removeView(adjustBarView);
            adjustBarView = null;
        }
    }

    /**
     * The type is captured by the listener and picks its behaviour; since an existing bar is kept,
     * callers remove it before asking for another type.
     */
    private void addDefineOperaticonBar(final DefineOperationBar.DefineOperationType type){

        if(operationBar == null){
            operationBar = new DefineOperationBar(this, type);

            toorMenu.addView(operationBar);
            operationBar.setListenr(new DefineOperationBar.DefineOperationListenr() {
                @Override
                public void onCancel() {
                   // Only blur adjustment reacts to cancel; for BG_SELECT the cancel callback does
                   // nothing.
                   if(type == DefineOperationBar.DefineOperationType.BLUR_ADJUNST){
                       // The radius goes back to the adjust bar's getLastProgress value, or to 0
                       // if no adjust bar exists.
                       int lastProgress = 0;
                       if(adjustBarView != null){
                           lastProgress = adjustBarView.getLastProgress();
                       }
                       BackgroundRes res = playView.getBackgroundRes();
                       if(res instanceof BlurBackgroundRes){
                           BlurBackgroundRes blurBackgroundRes = (BlurBackgroundRes)res;
                           blurBackgroundRes.setBlurRadius(lastProgress);
                           playView.changeBackground(blurBackgroundRes);
                       }
                       removeBlurAdjustBar();
                       removeDefineOperaticonBar();
                       if(backgroundView != null){
                           backgroundView.setVisibility(View.VISIBLE);
                       }
                       // Leaves blur adjustment by showing the list again under a fresh BG_SELECT
                       // bar.
                       addDefineOperaticonBar(DefineOperationBar.DefineOperationType.BG_SELECT);

                   }
                }

                @Override
                public void onSuccess() {
                    if(type == DefineOperationBar.DefineOperationType.BG_SELECT){
                        removeDefineOperaticonBar();
                        removeBackgroundView();
                        addPlayProgreesBar();
                        addBottomBar();
                        saveButton.setVisibility(View.VISIBLE);

                        // bottomBarView is not null here because addBottomBar has just run; the
                        // mirror button is enabled only for a blur background.
                        BackgroundRes res = videoConfig.getBackgroundRes();
                        if (res instanceof BlurBackgroundRes) {
                            bottomBarView.useMirrorBtn();
                        } else {
                            bottomBarView.noneMirrorBtn();
                        }



                    }else if(type == DefineOperationBar.DefineOperationType.BLUR_ADJUNST){
                        removeBlurAdjustBar();
                        removeDefineOperaticonBar();
                        if(backgroundView != null){
                            backgroundView.setVisibility(View.VISIBLE);
                        }
                        addDefineOperaticonBar(DefineOperationBar.DefineOperationType.BG_SELECT);
                    }
                }

                @Override
                public void onRetain() {

                }

                @Override
                public void onRemove() {

                }
            });
        }
    }
    private void removeDefineOperaticonBar(){
        if(operationBar != null){
            toorMenu.removeView(operationBar);
            operationBar = null;
        }
    }



    /**
     * Applies the handle range as a preview of the current crop type and then calls playBack; does
     * nothing when no crop view exists.
     */
    private void setPreviewCropPart() {
        if (cropView != null) {
            int hProgress = cropView.gethProgress();
            int eProgress = cropView.geteProgress();
            switch (cropView.getCropType()) {
                case RETAIN:
                    playView.setPreviewRetainPart(hProgress, eProgress);
                    break;
                case DELETE:
                    playView.setPreviewDeletePart(hProgress, eProgress);
                    break;
            }
            playView.playBack();
        }
    }

    /**
     * Releases and drops the crop view, but on large devices builds a new one at once, so there
     * cropView stays non-null outside crop mode.
     */
    private void removeCropView() {
        if(cropView != null){
            cropMenu.removeView(cropView);
            cropView.release();
            cropView = null;
            if (VideoMasterApplication.islargeDevice) {
                cropView = new VideoCropView(VideoActivity.this, videoConfig);
            }
        }
    }





    @Override
    protected void onDestroy() {
        super.onDestroy();
        playView.stop();
        fbAdLoader.clearAdView();
        // Resets the adapter's selection position through a static call.
        BackgroundListAdapter.iniSelectPos();
        if(cropView != null){
            cropView.release();
            cropView = null;
        }
    }


    private void loadAD() {
        // The ad is shown in the R.id.ad_view container; the loader is kept so onDestroy can clear
        // its view.
        fbAdLoader = new FacebookNativeBannerLoader((FrameLayout) findViewById(R.id.ad_view));
        fbAdLoader.loadAD();
    }
}
