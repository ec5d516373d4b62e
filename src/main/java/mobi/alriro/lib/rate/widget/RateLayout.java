/*
 * Custom frame view that inflates the rate-prompt layout into itself, gives its five text views
 * one font loaded from assets, and offers setters for the app name, the review font and the two
 * button click handlers. The view handles no clicks itself; callers add that through the listener
 * setters.
 */
package mobi.alriro.lib.rate.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.alriro.lib.rate.R;

public class RateLayout extends FrameLayout {

	private TextView appName;
	private TextView review;
	private TextView content_1;
	private TextView content_2;
	private TextView lover;

	private FrameLayout btn_rate_rate;
	private FrameLayout btn_rate_back;

	private RelativeLayout rateLayout;

	public RateLayout(Context context) {
		this(context, null);
	}

	public RateLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The two shorter constructors both chain here, so every instance inflates its layout exactly
	 * once.
	 */
	public RateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView();
	}

	private void initView() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root and attachToRoot true adds the layout's views as
		// children, so the findViewById calls below can find them.
		li.inflate(R.layout.layout_rate, this, true);

		rateLayout = (RelativeLayout) findViewById(R.id.rate_layout);
		btn_rate_rate = (FrameLayout) findViewById(R.id.btn_rate_rate);
		btn_rate_back = (FrameLayout) findViewById(R.id.btn_rate_back);

		appName = (TextView) findViewById(R.id.txt_rate_appname);
		review = (TextView) findViewById(R.id.txt_rate_rate);
		content_1 = (TextView) findViewById(R.id.txt_rate_content1);
		content_2 = (TextView) findViewById(R.id.txt_rate_content2);
		lover = (TextView) findViewById(R.id.txt_rate_lover);

		// The font is read from assets each time a view is built, and review keeps it until
		// setReviewTypeface replaces it.
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/DINPro-Medium.otf");
		appName.setTypeface(tf);
		review.setTypeface(tf);
		content_1.setTypeface(tf);
		content_2.setTypeface(tf);
		lover.setTypeface(tf);

	}

	public void setAppName(int id) {
		appName.setText(id);
	}

	public void setAppName(String name) {
		appName.setText(name);
	}

	public void setReviewTypeface(Typeface tf) {
		review.setTypeface(tf);
	}

	public void setBackOnClickListner(OnClickListener l) {
		btn_rate_back.setOnClickListener(l);
	}

	public void setRateOnClickListner(OnClickListener l) {
		btn_rate_rate.setOnClickListener(l);
	}

	/**
	 * Returns the inner layout's pixel height, which is 0 until a layout pass has run.
	 */
	public float getRateLayoutHeight() {
		return rateLayout.getHeight();
	}
}
