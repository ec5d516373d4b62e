/*
 * Self-contained like/rate/feedback prompt that reuses one set of views and relabels them as mode
 * moves from LIKE to RATE or FEEDBACK. Unlike RateDialog, it stores no answers in preferences and
 * does not use RateAgent. It opens the store itself and calls the Feedback callback directly. Both
 * buttons share one onClick, which branches on the view id and the current mode.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.alriro.lib.rate.Feedback;
import mobi.alriro.lib.rate.R;

public class UnlockDialog extends Dialog implements View.OnClickListener 
{
	public static enum RateMode
	{
		LIKE, RATE, FEEDBACK;
	}

	/**
	 * Both constructors start at LIKE, and mode only changes from LIKE; RATE and FEEDBACK are
	 * final steps.
	 */
	private RateMode mode;
	private Context mContext;
	
	private ImageView bg_dialog;
	private FrameLayout btn_dialog_no;
	private FrameLayout btn_dialog_yes;
	private TextView txt_dialog_title;
	private TextView txt_dialog_yes;
	private TextView txt_dialog_no;
	private ImageView img_dialog_star;
	private Feedback feedback;
	
	public UnlockDialog(Context context, Feedback feedback) {
		super(context, R.style.dialog);
		this.mode = RateMode.LIKE;
		this.mContext = context;
		this.feedback = feedback;
	}

	/**
	 * This constructor leaves mContext and feedback null, so the yes button in FEEDBACK mode skips
	 * the callback.
	 */
	public UnlockDialog(Context context, int themeResId) 
	{
		super(context, themeResId);
		this.mode = RateMode.LIKE;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_unlock);
		
		bg_dialog = (ImageView) findViewById(R.id.bg_dialog);
		btn_dialog_no = (FrameLayout) findViewById(R.id.btn_dialog_no);
		btn_dialog_yes = (FrameLayout) findViewById(R.id.btn_dialog_yes);
		
		txt_dialog_title = (TextView) findViewById(R.id.txt_dialog_title);
		
		txt_dialog_yes = (TextView) findViewById(R.id.txt_dialog_yes);
		txt_dialog_no = (TextView) findViewById(R.id.txt_dialog_no);
		
		img_dialog_star = (ImageView) findViewById(R.id.img_dialog_star);
		txt_dialog_title.setText(R.string.rate_like);
		txt_dialog_yes.setText(R.string.rate_yes);
		txt_dialog_no.setText(R.string.rate_no);
		
		img_dialog_star.setVisibility(View.VISIBLE);
		
		btn_dialog_yes.setOnClickListener(this);
		btn_dialog_no.setOnClickListener(this);
		setCancelable(false);
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		if (id == R.id.btn_dialog_yes) 
		{
			if(mode == RateMode.LIKE) {
				mode = RateMode.RATE;
				txt_dialog_title.setText(R.string.rate_me);
				txt_dialog_yes.setText(R.string.rate);
				txt_dialog_no.setText(R.string.rate_5stars_left);
			} else if(mode == RateMode.RATE){
				// The dialog stays open after the store is launched, and the no button still
				// closes it. If no app handles market: links, startActivity throws
				// ActivityNotFoundException, which is caught and logged.
				try {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + getContext().getPackageName())));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if(mode == RateMode.FEEDBACK) {
				if(feedback != null) feedback.startFeedback();
				// cancel notifies any cancel listener and then dismisses the dialog.
				this.cancel();
				this.dismiss();
			}
		} 
		else if (id == R.id.btn_dialog_no) 
		{
			if(mode == RateMode.LIKE) {
				// Answering no to LIKE switches to FEEDBACK, where yes starts the feedback
				// callback and no closes the dialog.
				mode = RateMode.FEEDBACK;
				txt_dialog_title.setText(R.string.rate_suggest_right);
				txt_dialog_yes.setText(R.string.rate_why);
				txt_dialog_no.setText(R.string.rate_suggest_left);
			} else if(mode == RateMode.RATE) {
				this.cancel();
				this.dismiss();
			} else if(mode == RateMode.FEEDBACK) {
				this.cancel();
				this.dismiss();
			}
		}
	}
}
