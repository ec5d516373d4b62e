/*
 * A base activity with a shared "processing" dialog that is built on first use, reused after that,
 * and cannot be cancelled by the user.
 */
package mobi.alriro.lib.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * 各界面的基类: 处理中对话框
 */
public class FragmentActivityTemplate extends FragmentActivity {
	private ProgressDialog processDialog;

	public void showProcessDialog() {
		if (processDialog == null) {
			processDialog = new ProgressDialog(this);
			processDialog.setCancelable(false);
		}
		// Showing a dialog on a finishing activity is skipped, so the call is a no-op while the
		// activity closes.
		if (!isFinishing()) {
			processDialog.show();
		}
	}

	public void dismissProcessDialog() {
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}
}
