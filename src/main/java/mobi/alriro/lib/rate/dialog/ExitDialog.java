/*
 * Two-button confirmation dialog whose title, button labels, fonts and click handlers come from
 * the caller. Its views are looked up in onCreate, and the three setters write to those fields.
 * Call the setters only after show() has created the dialog.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.lib.rate.R;

public class ExitDialog extends Dialog{
	
	private TextView txt_exit_title;
	private TextView txt_exit_cancel;
	private TextView txt_exit_ok;
	private FrameLayout btn_exit_ok;
	private FrameLayout btn_exit_cancel;
	
	
	public ExitDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit);
		
		txt_exit_title=(TextView) findViewById(R.id.txt_exit_title);
		txt_exit_cancel=(TextView) findViewById(R.id.txt_exit_cancel);
		txt_exit_ok=(TextView) findViewById(R.id.txt_exit_ok);
		btn_exit_ok=(FrameLayout) findViewById(R.id.btn_exit_ok);
		btn_exit_cancel=(FrameLayout) findViewById(R.id.btn_exit_cancel);
		
		// The ripple_bg drawable is applied only on API 21 (Lollipop) and later; older devices
		// keep the layout's own button background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			btn_exit_cancel.setBackgroundResource(R.drawable.ripple_bg);
			btn_exit_ok.setBackgroundResource(R.drawable.ripple_bg);
		}
		
	}
	
	/**
	 * id is a string resource id, not literal text.
	 */
	public void setExitTitle(int id, Typeface face)
	{
		txt_exit_title.setText(id);
		txt_exit_title.setTypeface(face);
	}
	
	/**
	 * The listener is set on the FrameLayout around the label, so the whole button area responds
	 * to taps.
	 */
	public void setBtnOkListener(int id, Typeface face, View.OnClickListener onClickListener)
	{
		txt_exit_ok.setText(id);
		txt_exit_ok.setTypeface(face);
		btn_exit_ok.setOnClickListener(onClickListener);
	}
	
	public void setBtnCancelListener(int id, Typeface face, View.OnClickListener onClickListener)
	{
		txt_exit_cancel.setText(id);
		txt_exit_cancel.setTypeface(face);
		btn_exit_cancel.setOnClickListener(onClickListener);
	}
	
}
