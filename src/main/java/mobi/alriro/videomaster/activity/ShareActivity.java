/*
 * Encodes a video from the static videoConfig, which the calling code must assign before this
 * screen starts, then lets the user view, register and share the result. The user picks 480, 640
 * or 720 output (640 is preselected), then taps save. codeing creates a VideoRecorder, and its
 * listener drives a progress bar, then swaps the progress layout for the share buttons when
 * encoding stops. Back asks for confirmation while recorder is non-null and otherwise just
 * finishes. In parallel, a Facebook native ad is loaded into the ad container, with an AdMob
 * 300x250 ad as the fallback when that load reports an error.
 */
package mobi.alriro.videomaster.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.text.DecimalFormat;

import mobi.alriro.ffplayerlib.core.VideoCodingListener;
import mobi.alriro.ffplayerlib.core.VideoConfig;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.utils.Util;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.packages.OtherAppPackages;
import mobi.alriro.lib.rate.Feedback;
import mobi.alriro.lib.rate.RateAgent;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.share.ShareOtherApp;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.SysInfoUtil;
import mobi.alriro.videomaster.R;
import mobi.alriro.videomaster.ad.AdLoader;
import mobi.alriro.videomaster.ad.AdLoaderFactory;
import mobi.alriro.videomaster.application.VideoMasterApplication;

public class ShareActivity extends FragmentActivityTemplate {
	/**
	 * Non-null only while encoding runs: codeing sets it, and the stop and failure callbacks clear
	 * it; the back handlers use it to decide between confirming and finishing.
	 */
	private VideoRecorder recorder;
	private LinearLayout saveProgressLayout;
	private LinearLayout shareButtonLayout;
	private TextView saveProText;
	private View saveProgressView;
	private View saveProImage;
	private View backProgressButton;
	private View backBtnsButton;
	private View saveButton;
	private View facebookButton;
	private View moreButton;
	private View insButton;
	private View whatsappButton;
	private View twitterButtton;
	private TextView videoPathText;
	private ImageView thumbImage;
	private View p480Button;
	private View p640Button;
	private View p720Button;

	/**
	 * Static so the launching code can hand the configuration over before this activity starts;
	 * the resolution, save and share handlers all read it, and onDestroy clears it.
	 */
	public static VideoConfig videoConfig;

	private View facebookNativeView;
	private LinearLayout nativeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		saveProgressLayout = (LinearLayout)findViewById(R.id.save_progress_ll);
		shareButtonLayout = (LinearLayout)findViewById(R.id.share_btn_fl);
		saveProgressView = findViewById(R.id.progress_img);
		videoPathText = (TextView)findViewById(R.id.video_path_text);
		backProgressButton = findViewById(R.id.share_progress_bark);
		backBtnsButton = findViewById(R.id.share_btns_bark);
		saveButton = findViewById(R.id.btn_save);

		facebookButton = findViewById(R.id.btn_share_facebook);
		moreButton = findViewById(R.id.btn_share_more);
		insButton = findViewById(R.id.btn_share_ins);
		whatsappButton = findViewById(R.id.btn_share_whatsapp);
		twitterButtton = findViewById(R.id.btn_share_twitter);

		thumbImage = (ImageView)findViewById(R.id.img_video_thumb);
		p480Button = findViewById(R.id.btn_480p);
		p640Button = findViewById(R.id.btn_640p);
		p720Button = findViewById(R.id.btn_720p);


		saveProText = (TextView)findViewById(R.id.save_progress_text);
		saveProImage = findViewById(R.id.saveProgress_img);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codeing();

			}
		});
		facebookButton.setOnClickListener(shareclick);
		twitterButtton.setOnClickListener(shareclick);
		whatsappButton.setOnClickListener(shareclick);
		insButton.setOnClickListener(shareclick);
		moreButton.setOnClickListener(shareclick);

		// During encoding, back opens the confirmation dialog instead of leaving at once.
		backProgressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder != null) {
					dialogCancel();
				} else {
					finish();
				}
			}
		});


		backBtnsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The three resolution buttons act as a single choice: each click selects itself,
		// deselects the other two and writes its size into videoConfig.
		p480Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				p480Button.setSelected(true);
				p640Button.setSelected(false);
				p720Button.setSelected(false);
				videoConfig.setOutputSize(VideoOutputSize.DPI_480);
			}
		});

		p640Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				p480Button.setSelected(false);
				p640Button.setSelected(true);
				p720Button.setSelected(false);
				videoConfig.setOutputSize(VideoOutputSize.DPI_640);
			}
		});

		p720Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				p480Button.setSelected(false);
				p640Button.setSelected(false);
				p720Button.setSelected(true);
				videoConfig.setOutputSize(VideoOutputSize.DPI_720);
			}
		});


		p480Button.setSelected(false);
		p640Button.setSelected(true);
		p720Button.setSelected(false);

		videoPathText.setTypeface(VideoMasterApplication.TextFont);

		loadNativeAd();
		// The default is applied only when the caller has supplied a configuration.
		if (videoConfig != null) {
			videoConfig.setOutputSize(VideoOutputSize.DPI_640);
		}
	}

	/**
	 * Builds a recorder for the current config and starts encoding with a listener for progress,
	 * completion and failure; if construction or start throws, a toast is shown and the user stays
	 * on this screen.
	 */
	private void codeing() {

		try {
			recorder = new VideoRecorder(videoConfig, true);
			recorder.startCodeing(new VideoCodingListener() {
				@Override
				public void start() {
					// The bar is reset to zero width, and the save and resolution listeners are
					// removed so the output size can't change and encoding can't be started twice.
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) saveProgressView.getLayoutParams();
					layoutParams.width = 0;
					saveProgressView.setLayoutParams(layoutParams);
					saveProImage.setVisibility(View.GONE);
					saveProText.setVisibility(View.VISIBLE);
					saveProText.setText("0.0%");
					saveButton.setOnClickListener(null);
					p480Button.setOnClickListener(null);
					p640Button.setOnClickListener(null);
					p720Button.setOnClickListener(null);

					// Encoding start is also the point where the rating prompt is activated; its
					// feedback hook opens the mail chooser.
					RateAgent.setLimit(1);
					RateAgent.active(ShareActivity.this, new Feedback() {
						@Override
						public void startFeedback() {
							toMailFeedback(ShareActivity.this);
						}
					});


				}

				@Override
				public void stop() {

					// The length is read before the recorder reference is cleared on the next
					// line.
					long duration = recorder.getLengthInTime();

					// Clearing recorder makes later back presses finish directly instead of asking
					// to cancel.
					recorder = null;
					if(videoConfig != null){
						saveProgressLayout.setVisibility(View.GONE);
						shareButtonLayout.setVisibility(View.VISIBLE);
						thumbImage.setImageBitmap(Util.getVideoThumbnail(videoConfig.getVideoOutPath()));
						thumbImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Uri uri = Uri.fromFile(new File(videoConfig.getVideoOutPath()));
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(uri,"video/mp4");
								try {
									startActivity(intent);
								} catch (Exception e) {
									Toast.makeText(ShareActivity.this, R.string.warning_no_app, Toast.LENGTH_LONG).show();
								}
							}
						});
						// Registering the file in the MediaStore video table with its path, length
						// and MIME type makes it visible to other media apps; a failed insert is
						// only logged.
						try {
							ContentValues values = new ContentValues();
							values.put("_data", videoConfig.getVideoOutPath());
							values.put("duration", duration);
							values.put("mime_type", "video/mp4");
							getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

						} catch (Exception e) {
							e.printStackTrace();
						}

						videoPathText.setText(videoConfig.getVideoOutPath());
					}

				}
				@Override
				public void codingProgress(final int progress) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) saveProgressView.getLayoutParams();
					// Progress runs from 0 to 1000, so the bar width is that share of the screen
					// width: on a 1080 px screen, progress 250 gives 270 px, and the text reads
					// "25.0%".
					float width = ScreenInfoUtil.screenWidth(ShareActivity.this) * progress / 1000f;
					layoutParams.width = Math.round(width);
					saveProgressView.setLayoutParams(layoutParams);
					String pString = df.format(progress / 1000f * 100);
					saveProText.setText(pString + "%");
				}

				@Override
				public void codingFailed() {
					recorder = null;
					Toast.makeText(ShareActivity.this, R.string.share_save_failed, Toast.LENGTH_LONG).show();
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ShareActivity.this, R.string.share_save_failed, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens a chooser of mail apps for a prefilled feedback message; any error, including no mail
	 * app, is only logged.
	 */
	private void toMailFeedback(Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			String[] tos = {"feedback@mail.example"};
			String[] ccs = new String[0];
			intent.putExtra(Intent.EXTRA_EMAIL, tos);
			intent.putExtra(Intent.EXTRA_CC, ccs);
			intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from VideoCut ");
			intent.setType("message/rfc822");
			activity.startActivity(Intent.createChooser(intent, "Choose Email Client"));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Formats the percent with exactly one decimal and at least one integer digit, for example
	 * progress 3 gives "0.3".
	 */
	private DecimalFormat df = new DecimalFormat("#0.0");

	/**
	 * Sends the saved file to a specific app package chosen by the clicked button's id; "more"
	 * instead sends a generic video share intent and shows a toast when no app can take it.
	 */
	private View.OnClickListener shareclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_share_facebook://facebook
					ShareOtherApp.shareVideoOtherApp(ShareActivity.this, OtherAppPackages.facebookPackage, "", "", videoConfig.getVideoOutPath());
					break;
				case R.id.btn_share_whatsapp://Whatsapp
					ShareOtherApp.shareVideoOtherApp(ShareActivity.this, OtherAppPackages.whatsappPackage, "", "", videoConfig.getVideoOutPath());
					break;
				case R.id.btn_share_twitter://twitter
					ShareOtherApp.shareVideoOtherApp(ShareActivity.this, OtherAppPackages.twitterPackage, "", "", videoConfig.getVideoOutPath());
					break;
				case R.id.btn_share_ins://instagram
					ShareOtherApp.shareVideoOtherApp(ShareActivity.this, OtherAppPackages.instagramPackage, "", "", videoConfig.getVideoOutPath());
					break;
				case R.id.btn_share_more://share more app
					try {
						File f = new File(videoConfig.getVideoOutPath());
						Uri uri=Uri.fromFile(f);
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("video/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
						startActivity(shareIntent);
					} catch (Exception e) {
						Toast.makeText(ShareActivity.this, R.string.warning_no_app, Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	};

	/**
	 * The confirm button stops any running encode and finishes; the cancel button only closes the
	 * dialog, so encoding continues.
	 */
	protected void dialogCancel() {
		final ExitDialog exitDialog = new ExitDialog(ShareActivity.this);
		exitDialog.show();
		exitDialog.setExitTitle(R.string.dialog_message,VideoMasterApplication.TextFont);
		exitDialog.setBtnOkListener(R.string.dialog_ok,VideoMasterApplication.TextFont,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder != null) {
					recorder.stopCodeing();
				}
				exitDialog.dismiss();
				finish();
			}
		});
		exitDialog.setBtnCancelListener(R.string.dialog_cancel, VideoMasterApplication.TextFont,new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same rule as the back button: confirm while encoding, otherwise finish;
		// other keys get no handling here, and false is returned for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (recorder != null) {
				dialogCancel();
			}else{
				finish();
			}
		}
		return false;
	}

	/**
	 * Stops a still-running encode and releases the ad view, then clears the static config so a
	 * later launch can't reuse this screen's settings.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (recorder != null) {
			recorder.stopCodeing();
		}
		if (adLoader != null) {
			adLoader.clearAdView();
		}
		videoConfig = null;
	}



	/**
	 * Holds the ad whose load is pending or whose view is shown; addNativeAd does nothing when it
	 * is null.
	 */
	private NativeAd nativeAdFacebook;
	private AdLoader adLoader;
	/**
	 * On a load error the AdMob fallback is tried; exceptions thrown by loadAd itself are
	 * swallowed, and in that case no fallback runs.
	 */
	private void loadNativeAd() {
		nativeAdFacebook = new NativeAd(this, SysConfig.facebook_share_id);
		nativeAdFacebook.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				loadAdmobNormalAd();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				addNativeAd((NativeAd) ad);
			}

			@Override
			public void onAdClicked(Ad ad) {

			}
		});
		try {
			nativeAdFacebook.loadAd();
		} catch (Exception e) {
		}
	}

	/**
	 * Unregisters the current ad's views, replaces the container's contents with a freshly
	 * inflated native layout, and binds the loaded ad to it.
	 */
	public synchronized void addNativeAd(NativeAd ad) {
		if (nativeAdFacebook == null) {
			return;
		}

		if (nativeAdFacebook != null) {
			nativeAdFacebook.unregisterView();
			nativeAdFacebook = null;
		}

		nativeView = (LinearLayout) findViewById(R.id.share_ad_view);
		nativeView.removeAllViews();
		nativeAdFacebook = ad;

		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		facebookNativeView = inflater.inflate(R.layout.facebook_native, null);
		inflateAd(ad, facebookNativeView);
		nativeView.addView(facebookNativeView);
	}


	/**
	 * Fills the title, body, call-to-action and icon, then sizes the cover image to the container
	 * width and keeps its aspect ratio.
	 */
	public void inflateAd(NativeAd nativeAd, View adView) {
		ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);

		ImageView nativeAdImage = (ImageView) adView.findViewById(R.id.nativeAdImage);
		Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);

		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(View.VISIBLE);
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());
		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
		int bannerWidth = adCoverImage.getWidth();
		int bannerHeight = adCoverImage.getHeight();
		int containerWidth = ScreenInfoUtil.screenWidth(this)-ScreenInfoUtil.dip2px(this,50);
		// For example, a 1080 px screen with 50 dp at 150 px gives a width of 930; a 1200x628
		// cover then gives 930 / 1200 * 628 = 486.7, truncated to 486.
		int containerHeight = (int) ((double) containerWidth / bannerWidth * bannerHeight);
		nativeAdImage.setLayoutParams(new LinearLayout.LayoutParams(containerWidth, containerHeight));
		NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdImage);
		// Registering the whole inflated view lets the ad library handle clicks on it.
		nativeAd.registerViewForInteraction(adView);
	}


	/**
	 * Tried only when the Facebook ad fails, and skipped when SysInfoUtil reports the WebView may
	 * not open; the container is made visible before loading, and errors are ignored.
	 */
	protected void loadAdmobNormalAd() {
		if (!SysInfoUtil.isWebViewMayNotOpen(this)) {
			try {
				LinearLayout layout = (LinearLayout) findViewById(R.id.share_ad_view);
				layout.setVisibility(View.VISIBLE);
				adLoader = AdLoaderFactory.get300_250AdLoader();
				adLoader.loadAdView(this, layout, SysConfig.admob_id);
			} catch (Exception e) {
			}
		}
	}
}
