/*
 * Multi-step rating prompt that rewrites its text and images in place as the user answers, with
 * the current step kept in curMode. It starts in Like. There the left button moves to Suggest and
 * records not-liked, while the right button records liked and then moves to Rate, flips between
 * Share and Rate, or closes, depending on the two flags. From Rate, Suggest or Share, the right
 * button carries out the action through RateAgent or the share hook, and the left button closes.
 * setCancelable(false) blocks the back key and outside taps, so every path ends through a button.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import mobi.alriro.lib.rate.Feedback;
import mobi.alriro.lib.rate.R;
import mobi.alriro.lib.rate.RateAgent;
import mobi.alriro.lib.rate.widget.ShareApp;

public class RateDialog extends Dialog{
	private TextView tips;
	private ImageView img_rate;
	private ImageView img_feedback;
	private ImageView img_memda;
	private TextView leftButtonText;
	private TextView rightButtonText ;
	private Feedback mFeedback;
	private Context mContext;
	private ShareApp mShareApp;
	private Mode curMode = Mode.Like;
	/**
	 * When true and random share is off, a Like answer moves on to the Rate step instead of
	 * closing.
	 */
	private boolean isLikeRateShowSameTime = true;
	/**
	 * Turns on the coin flip between Share and Rate; it only takes effect when a ShareApp was also
	 * supplied.
	 */
	private boolean isRandomShare = false;
	
	public enum Mode{
		Like,
		Rate,
		Suggest,
		Share,
	}
	
	public RateDialog(Context context) {
		this(context, Mode.Like, null);
	}
	
	public RateDialog(Context context,Mode mode,Feedback feedback){
		this(context,mode,feedback,null);
	}
	
	/**
	 * feedback is used by the Suggest step's right button and shareApp by the Share step; either
	 * may be null if its step is never reached.
	 */
	public RateDialog(Context context,Mode mode,Feedback feedback,ShareApp shareApp) {
		super(context, R.style.dialog);
		mContext = context;
		curMode = mode;
		mFeedback = feedback;
		mShareApp = shareApp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rate);
		img_rate = (ImageView) findViewById(R.id.img_rate);
		img_feedback = (ImageView) findViewById(R.id.img_feedback);
		img_memda = (ImageView) findViewById(R.id.img_memda);
		tips = (TextView) findViewById(R.id.tips);
		leftButtonText = (TextView) findViewById(R.id.leftbuttonText);
		rightButtonText = (TextView) findViewById(R.id.rightbuttonText);
		View leftButton = (View) findViewById(R.id.leftbutton);
		leftButton.setOnClickListener(new LeftButtonClick());
		View rightButton = (View) findViewById(R.id.rightbutton);
		rightButton.setOnClickListener(new RightButtonClick());
		// Must run after the view lookups above, because it writes to those views.
		requestViewsContent();
		setCancelable(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void setIsLikeRateShowSameTime(boolean isLikeRateShowSameTime){
		this.isLikeRateShowSameTime = isLikeRateShowSameTime;
	}
	
	/**
	 * Each mode sets only some views; the rest keep their previous state. Example: going from Like
	 * to Suggest hides img_rate and shows img_feedback, while img_memda stays invisible from the
	 * Like setup. Share changes only text, so the previous step's images remain.
	 */
	private void requestViewsContent() {
		if(curMode == Mode.Like) {
			tips.setText(R.string.rate_like);
			img_memda.setVisibility(View.INVISIBLE);
			img_feedback.setVisibility(View.INVISIBLE);
			img_rate.setVisibility(View.VISIBLE);
		}
		if(curMode == Mode.Rate) {
			img_rate.setVisibility(View.INVISIBLE);
			img_memda.setVisibility(View.VISIBLE);
			tips.setText(R.string.rate_5stars);
			leftButtonText.setText(R.string.rate_5stars_left);
			rightButtonText.setText(R.string.star_rating);
		}
		if(curMode == Mode.Suggest) {
			img_rate.setVisibility(View.INVISIBLE);
			img_feedback.setVisibility(View.VISIBLE);
			tips.setText(R.string.rate_suggest);
			leftButtonText.setText(R.string.rate_suggest_left);
			rightButtonText.setText(R.string.rate_suggest_right);
		}
		if(curMode == Mode.Share) {
			tips.setText(R.string.rate_share_remind);
			leftButtonText.setText(R.string.rate_share_left);
			rightButtonText.setText(R.string.rate_share_right);
		}
	}
	
	public void setRandomShare(boolean randomShare) {
		isRandomShare = randomShare;
	}

	private class LeftButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(curMode == Mode.Like) {
				curMode = Mode.Suggest;
				requestViewsContent();
				// notLike is stored, so RateAgent.active will not prompt again even if the user
				// then closes this step.
				RateAgent.notLike(mContext);
			} else if(curMode ==  Mode.Rate){
				RateAgent.later(mContext);
				cancel();
			} else if(curMode ==  Mode.Suggest){
				cancel();
				RateAgent.cancelRateDialog();
			} else if(curMode ==  Mode.Share){
				cancel();
			}
		}
	}
	
	private class RightButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(curMode == Mode.Like) {
				if(isRandomShare && mShareApp != null) {
					Random mRandom = new Random();
				    // nextInt(2) returns 0 or 1 with equal odds: 0 leads to Share, 1 to Rate.
				    int r = mRandom.nextInt(2);
				    if(r == 0) {
				    	curMode = Mode.Share;
				    } else {
				    	curMode = Mode.Rate;
				    }
				    requestViewsContent();
					RateAgent.like(mContext);
				} else if(isLikeRateShowSameTime) {
					curMode = Mode.Rate;
					requestViewsContent();
					RateAgent.like(mContext);
				} else {
					RateAgent.like(mContext);
					RateDialog.this.cancel();
					RateAgent.cancelRateDialog();
				}
			} else {
				// These are separate ifs, but none of the called methods changes curMode, so at
				// most one branch runs per click.
				if(curMode == Mode.Rate){
					RateAgent.rate(mContext);
					cancel();
				}
				if(curMode == Mode.Suggest){
					RateAgent.feedback(mContext, mFeedback);
					cancel();
				}
				if(curMode == Mode.Share){
					// After sharing, the not-liked flag is also set, which stops RateAgent.active
					// from prompting again.
					mShareApp.onShareApp();
					RateAgent.notLike(mContext);
					cancel();
				}
			}
		}
	}

}
