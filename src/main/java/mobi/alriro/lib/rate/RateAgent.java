/*
 * Decides when to show the rating prompt and records the user's answers as string flags in the
 * "rate_pics" preference store. Each call to active adds one to a stored use counter. Once the
 * counter reaches the limit, and neither a not-liked nor a liked flag is stored, a RateDialog in
 * Like mode is created, kept in a static field and shown. The dialog's buttons call back into
 * like, notLike, rate, feedback and later, which write their flags; rate, feedback and later also
 * close the shared dialog through cancelRateDialog. The limit and dialog are static, so every
 * caller in the process shares them.
 */
package mobi.alriro.lib.rate;

import android.app.Activity;
import android.content.Context;

import mobi.alriro.lib.otherapp.OtherApp;
import mobi.alriro.lib.rate.dialog.RateDialog;
import mobi.alriro.lib.rate.dialog.ShareDialog;
import mobi.alriro.lib.rate.widget.ShareApp;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

public class RateAgent {
	/**
	 * Number of active calls, counted across launches, at which the prompt may first appear. With
	 * the default of 5, the fifth call is the first that can show it.
	 */
	private static int keyLimit = 5;
	/**
	 * The prompt currently open, if any; cancelRateDialog closes it and clears this field.
	 */
	private static RateDialog rateDialog;
	private static ShareDialog shareDialog;
	private static LeftClickListener leftClickListener;
	
	public static void setLimit(int limit){
		keyLimit = limit;
	}

	/**
	 * Counts one use and creates the Like prompt when it is due, returning true only when a dialog
	 * was created. Example: a stored count of "4" with limit 5 becomes 5 and is saved before any
	 * check, so the count keeps growing on every call, even after the prompt has appeared.
	 */
	public static boolean active(Context context,Feedback feedback){
		boolean rate=false;
		String strvalue = PreferencesUtil.get(context, "rate_pics", "keyusecount");
		// A missing entry counts as zero; a value that does not parse also leaves zero, through
		// the empty catch below.
		if(strvalue==null) strvalue="0";
		int keyuseCount=0;
		try {
			keyuseCount=Integer.valueOf(strvalue);
		} catch (Exception e) {
		}
		keyuseCount++;
		PreferencesUtil.save(context, "rate_pics", "keyusecount",String.valueOf(keyuseCount));
		
		if(keyuseCount>=keyLimit){
			
			// A stored not-liked answer suppresses the prompt permanently and is checked before
			// everything else.
			boolean b = notLikeAlready(context);
			if(b){
				rateDialog = null;
			}else{
				// Only users who have not said they like the app get the prompt; a user who liked
				// it gets none, whether or not they rated.
				b = likeAlready(context);
				if(!b){
					rateDialog = new RateDialog(context, RateDialog.Mode.Like,feedback);
				}else{
					b = rateAlready(context);
					if(!b){
						rateDialog = null;	
					}else{
						rateDialog = null;
					}
				}
				if(rateDialog!=null){
					Activity activity = (Activity)context;
					if(activity!=null) rateDialog.show();
					rate = true;
				}
			}
		}
		return rate;
	}
	
	/**
	 * Same flow as the two-argument active, but the dialog also gets the share hook and random
	 * sharing, so a Like answer may lead to the share step instead of the rate step.
	 */
	public static boolean active(Context context,Feedback feedback,ShareApp app){
		boolean rate=false;
		String strvalue = PreferencesUtil.get(context, "rate_pics", "keyusecount");
		if(strvalue==null) strvalue="0";
		int keyuseCount=0;
		try {
			keyuseCount=Integer.valueOf(strvalue);
		} catch (Exception e) {
		}
		keyuseCount++;
		PreferencesUtil.save(context, "rate_pics", "keyusecount",String.valueOf(keyuseCount));
		
		if(keyuseCount>=keyLimit){
			
			boolean b = notLikeAlready(context);
			if(b){
				rateDialog = null;
			}else{
				b = likeAlready(context);
				if(!b){
					rateDialog = new RateDialog(context, RateDialog.Mode.Like,feedback,app);
					rateDialog.setRandomShare(true);
				}else{
					b = rateAlready(context);
					if(!b){
						rateDialog = null;	
					}else{
						rateDialog = null;
					}
				}
				if(rateDialog!=null){
					Activity activity = (Activity)context;
					if(activity!=null) rateDialog.show();
					rate = true;
				}
			}
		}
		return rate;
	}
	
	/**
	 * 取消评论对话框
	 */
	public static void cancelRateDialog(){
		if(rateDialog!=null) rateDialog.cancel();
		rateDialog = null;
	}
	
	/**
	 * 是否已经喜欢了.
	 * @param context
	 * @return
	 */
	public static boolean likeAlready(Context context){
		// Writes "false" the first time the flag is read, so the key exists afterwards; any stored
		// text other than "true" (case ignored) reads as false.
		String strValue = PreferencesUtil.get(context, "rate_pics", "liked");
		if(strValue==null) {
			strValue = "false";
			PreferencesUtil.save(context, "rate_pics", "liked",strValue);
		}
		return Boolean.valueOf(strValue);
	}
	/**
	 * 喜欢之后的动作.
	 * @param context
	 */
	public static void like(Context context){
		PreferencesUtil.save(context, "rate_pics", "liked","true");
	}
	
	/**
	 * 是否已经不喜欢了.
	 * @param context
	 * @return
	 */
	public static boolean notLikeAlready(Context context){
		String strValue = PreferencesUtil.get(context, "rate_pics", "notLiked");
		if(strValue==null) {
			strValue = "false";
			PreferencesUtil.save(context, "rate_pics", "notLiked",strValue);
		}
		return Boolean.valueOf(strValue);
	}
	/**
	 * 不喜欢之后的动作.
	 * @param context
	 */
	public static void notLike(Context context){
		PreferencesUtil.save(context, "rate_pics", "notLiked","true");
	}
	
	/**
	 * 是否已经评论
	 * @param context
	 * @return
	 */
	public static boolean rateAlready(Context context){
		// Same read-and-initialise pattern as likeAlready, applied to the rated flag.
		String strValue = PreferencesUtil.get(context, "rate_pics", "rated");
		if(strValue==null) {
			strValue = "false";
			PreferencesUtil.save(context, "rate_pics", "rated",strValue);
		}
		return Boolean.valueOf(strValue);
	}
	/**
	 * 评论后自动调用评论引擎接口
	 * @param context
	 */
	public static void rate(Context context){
		// Saves the flag before opening the store, and clears the shared dialog reference last.
		PreferencesUtil.save(context, "rate_pics", "rated","true");
		OtherApp.openInMarket(context, context.getPackageName());
		cancelRateDialog();
	}
	
	/**
	 * 是否已经给予反馈
	 * @param context
	 * @return
	 */
	public static boolean feedbackAlready(Context context){
		String strValue = PreferencesUtil.get(context, "rate_pics", "feedbacked");
		if(strValue==null) {
			strValue = "false";
			PreferencesUtil.save(context, "rate_pics", "feedbacked",strValue);
		}
		return Boolean.valueOf(strValue);
	}
	/**
	 * 反馈后自动进入反馈功能
	 * @param context
	 */
	public static void feedback(Context context,Feedback feedback){
		PreferencesUtil.save(context, "rate_pics", "feedbacked","true");
		// The callback is used without a null check, so callers must pass a non-null Feedback.
		feedback.startFeedback();
		cancelRateDialog();
	}
	
	/**
	 * 是否已经选择了之后再说.
	 * @param context
	 * @return
	 */
	public static boolean lateredAlready(Context context){
		String strValue = PreferencesUtil.get(context, "rate_pics", "latered");
		if(strValue==null) {
			strValue = "false";
			PreferencesUtil.save(context, "rate_pics", "latered",strValue);
		}
		return Boolean.valueOf(strValue);
	}
	
	public static void later(Context context){
		PreferencesUtil.save(context, "rate_pics", "latered","true");
		cancelRateDialog();
	}
	
	/**
	 * Writes "false" back into the later flag, undoing what later stored.
	 */
	public static void notLater(Context context){
		PreferencesUtil.save(context, "rate_pics", "latered","false");
	}
	
	/**
	 * Held in a static field and called by LeftClick without a null check, so it must be set
	 * before any LeftClick fires.
	 */
	public static void setListener(LeftClickListener listener){
		leftClickListener=listener;
	}
	public interface LeftClickListener{
		void onClick();
	}
	
	/**
	 * Forwards ShareDialog's left-button callback to the listener registered with setListener.
	 */
	static class LeftClick implements ShareDialog.LeftListener{

		@Override
		public void leftListener() {
			leftClickListener.onClick();
		}
		
	}

}
