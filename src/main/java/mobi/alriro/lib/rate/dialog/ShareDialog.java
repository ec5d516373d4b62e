/*
 * Dialog with a top image and two buttons. Either button records a like through RateAgent and
 * closes the dialog, and one of them also calls the caller's LeftListener. The image is loaded
 * from assets on each onStart, at a scale chosen by screen width, and released in onStop, so it is
 * held only while the dialog is visible.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.rate.Feedback;
import mobi.alriro.lib.rate.R;
import mobi.alriro.lib.rate.RateAgent;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class ShareDialog extends Dialog {

	private LeftListener listener;
	private Context context;
	private Feedback feedback;
	private Mode mode;
	private ImageView ratePicImage;
	
	public ShareDialog (Context context, LeftListener listener){
		super(context);
		this.context = context;
		this.listener = listener;
	}
	
	public ShareDialog(Context context,Mode mode,Feedback feedback,LeftListener listener){
		super(context, R.style.dialog);
		this.context = context;
		this.feedback = feedback;
		this.mode = mode;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);
		FrameLayout leftButton = (FrameLayout) findViewById(R.id.leftbutton);
		// The leftbutton view gets RightClickListener and the rightbutton view gets
		// LeftClickListener, so the right-hand view is the one that triggers LeftListener.
		leftButton.setOnClickListener(new RightClickListener());
		FrameLayout rightButton = (FrameLayout) findViewById(R.id.rightbutton);
		rightButton.setOnClickListener(new LeftClickListener());
		setCancelable(false);
		ratePicImage = (ImageView) findViewById(R.id.share_top_img);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Bitmap bmp;
		// Scale follows width in pixels: above 480 loads full size, 360 to 480 passes 2, and below
		// 360 passes 4. Example: a 400-pixel-wide screen falls in the middle band.
		int screenWidth = ScreenInfoUtil.screenWidth(getContext());
		if(screenWidth>480){ 	//高清
			bmp = BitmapUtil.getImageFromAssetsFile(getContext().getResources(), "rate_pics/rate_pic.png");
		}else if(screenWidth<=480&&screenWidth>=360){	  //1/2
			bmp = BitmapUtil.getImageFromAssetsFile(getContext().getResources(), "rate_pics/rate_pic.png", 2);
		}else{
			bmp = BitmapUtil.getImageFromAssetsFile(getContext().getResources(), "rate_pics/rate_pic.png", 4);
		}
		ratePicImage.setImageBitmap(bmp);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Frees the bitmap set in onStart; if the dialog is shown again, onStart loads a new one.
		BitmapUtil.RecycleImageView(ratePicImage);
	}

	public interface LeftListener{
		void leftListener();
	}
	
	class RightClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			cancel();
			RateAgent.like(context);
		}
		
	}
	
	class LeftClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			cancel();
			RateAgent.like(context);
			// Needs the LeftListener passed to the constructor to be non-null.
			listener.leftListener();
		}
		
	}
	
	public enum Mode{
		Yes,
		No
	}
	
}
