package mobi.alriro.lib.rate.pop;

public class PrefsContract {

	/**
	 * Every key below is stored in this one preferences file, so renaming the file or a key loses
	 * values already saved.
	 */
	public static final String SHARED_PREFS_NAME = "apprate_prefs";
	// tracks when the app was first started
	public static final String PREF_DATE_FIRST_LAUNCH = "date_firstlaunch";
	// store the number of times the app was started
	public static final String PREF_LAUNCH_COUNT = "launch_count";
	// flag indicating if the user does not want to be asked again
	public static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";
	// flag indicating that the app crashed at least once
	public static final String PREF_APP_HAS_CRASHED = "pref_app_has_crashed";

	public static final String PREF_DONT_SHOW_IF_CRASHED = "pref_dont_show_if_crashed";

}
