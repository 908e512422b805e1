/*
 * Stores the app's user and settings values in a single private SharedPreferences file, so every
 * instance built from any Context sees the same values. Each value has a fixed key and a
 * setter/getter pair, and each getter supplies its own default when the key is unset. Most setters
 * write with apply(), which returns before the data reaches disk. setLastProject, putBoolean and
 * delBoolean use commit(), which writes synchronously. The session id doubles as the login state:
 * a stored or default value equal to Constants.ANONYM_SESSION_ID means an anonymous user.
 */
package com.britelio.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.google.gson.Gson;
import com.britelio.Constants;
import com.britelio.BritelioProject;
import com.britelio.SEM;

public class PrefsUtils {
	
	/**
	 * Changing this name points every getter at a new, empty file, so all stored values would read
	 * as their defaults.
	 */
	private final static String PREFS_NAME = "__STOP_EMOTION__";
	
	// app preferences keys
	private final static String SHOWCASE_HOME_KEY = "_SHOWCASE_HOME_KEY_";
	private final static String SHOWCASE_RECORDING_KEY = "_SHOWCASE_RECORDING_KEY_";
	private final static String SHOWCASE_CHOOSE_MODALITY_KEY = "_SHOWCASE_CHOOSE_MODALITY_KEY_";
	private final static String SESSIONID_KEY = "_SESSIONID_KEY_";
	private final static String LAST_PROJECT_KEY = "_LAST_PROJECT_KEY_";
	private final static String EMAIL_KEY = "_EMAIL_KEY_";
	private final static String FACEBOOKID_KEY = "_FACEBOOKID_KEY_";
	private final static String GOOGLEID_KEY = "_GOOGLEID_KEY_";
	private final static String USERNAME_KEY = "_USERNAME_KEY_";
	/**
	 * The three public tutorial keys are meant to be passed in by callers. Unset,
	 * START_TUTORIAL_KEY reads false through getTutorial but true through getPerformanceTutorial,
	 * because the two use different defaults.
	 */
	public final static String START_TUTORIAL_KEY = "START_TUTORIAL_KEY";
	public final static String MOVE_TUTORIAL_KEY = "MOVE_TUTORIAL_KEY";
	public final static String PERFORMANCE_TUTORIAL_KEY = "PERFORMANCE_TUTORIAL_KEY";
	private final static String USERIMAGE_KEY = "_USERIMAGE_KEY_";
	private final static String USERID_KEY = "_USERID_KEY_";
	private final static String GOOGLESEARCHIMAGES_SETTINGS_KEY = "_GOOGLESEARCHIMAGES_SETTINGS_KEY_";
	private final static String CONSOLE_MODE_KEY = "_CONSOLE_MODE_KEY_";
	private final static String CHOOSE_MODALITY_KEY = "_DIALOG_CHOOSE_MODALITY_KEY_";
	private final static String CHOOSE_MODALITY_SOURCE_KEY = "_DIALOG_CHOOSE_SOURCE_KEY_";
    private final static String CAMERA_SIZE_KEY_WIDTH = "_CAMERA_KEY_WIDTH_";
    private final static String CAMERA_SIZE_KEY_HEIGHT = "_CAMERA_KEY_HEIGHT_";
    private final static String CAMERA_USE_FRONT = "_CAMERA_USE_FRONT_";
    private final static String NOTIFICATION_COUNTER = "_NOTIFICATION_COUNTER_";


	private Context context;
	private SharedPreferences prefs;
	
	public PrefsUtils(Context context) {
		this.context = context;

		// The preferences handle is fetched once here and reused by every method.
		prefs = this.context.getSharedPreferences(
			      PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public void setUserSessionId(String sid) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SESSIONID_KEY, sid);
		editor.apply();
	}
	
	public String getUserSessionId() {
		// With no session stored, the anonymous id is returned, so a fresh install counts as
		// anonymous.
		return prefs.getString(SESSIONID_KEY, Constants.ANONYM_SESSION_ID);
	}
	
	/**
	 * Stores the anonymous id rather than removing the key. Both give the same result from
	 * isAnomymousUser.
	 */
	public void setAnomymousUser() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SESSIONID_KEY, Constants.ANONYM_SESSION_ID);
		editor.apply();
	}
	
	public boolean isAnomymousUser() {
		return Constants.ANONYM_SESSION_ID.equals(getUserSessionId()); 
	}
	
	public BritelioProject getLastProject() {
		Gson gson = new Gson();
		// The empty-string default makes Gson return null, so callers get null when no project has
		// been saved.
		String json = prefs.getString(LAST_PROJECT_KEY, "");
		BritelioProject prj = gson.fromJson(json, BritelioProject.class);
		return prj;
	}
	
	public void setLastProject(BritelioProject project) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(project);
		prefsEditor.putString(LAST_PROJECT_KEY, json);
		// commit() blocks until the JSON is written, unlike the apply() used by the other setters.
		prefsEditor.commit();  
	}
	
	public void setEmail(String email) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(EMAIL_KEY, email);
		editor.apply();
	}
	
	/**
	 * Stores the fixed value 6000 for both width and height. The getters default to the same 6000,
	 * so reads give 6000 whether or not this has run.
	 */
	public void setMaxCameraResolution(Camera mCamera) {


        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(CAMERA_SIZE_KEY_WIDTH, 6000);
        editor.putInt(CAMERA_SIZE_KEY_HEIGHT, 6000);
        editor.apply();
	}

    public int getMaxCameraSizeWidth() {
        return prefs.getInt(CAMERA_SIZE_KEY_WIDTH, 6000);
    }

    public int getMaxCameraSizeHeight() {
        return prefs.getInt(CAMERA_SIZE_KEY_HEIGHT, 6000);
    }

	public String getEmail() {
		return prefs.getString(EMAIL_KEY, null);
	}

    public void setFacebookId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FACEBOOKID_KEY, id);
        editor.apply();
    }

    public String getFacebookId() {
        return prefs.getString(FACEBOOKID_KEY, null);
    }

    public void setGoogleId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GOOGLEID_KEY, id);
        editor.apply();
    }

    public String getGoogleId() {
        return prefs.getString(GOOGLEID_KEY, null);
    }

	public void setUsername(String username) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USERNAME_KEY, username);
		editor.apply();
	}
	
	public String getUsername() {
		return prefs.getString(USERNAME_KEY, null);
	}

    public void setTutorial(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(START_TUTORIAL_KEY, value);
        editor.apply();
    }

    public boolean getTutorial() {
        return prefs.getBoolean(START_TUTORIAL_KEY, false);
    }

    /**
     * The key comes from the caller, normally one of the public tutorial keys. An unset key reads
     * as true in the getter, i.e. the tutorial is still due.
     */
    public void setPerformanceTutorial(String tutorialKey, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(tutorialKey, value);
        editor.apply();
    }

    public boolean getPerformanceTutorial(String tutorialKey) {
        return prefs.getBoolean(tutorialKey, true);
    }

	public void setUserImage(String userImage) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USERIMAGE_KEY, userImage);
		editor.apply();
	}
	
	public String getUserImage() {
		return prefs.getString(USERIMAGE_KEY, null);
	}
	
	public void setUserId(int userId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(USERID_KEY, userId);
		editor.apply();
	}
	
	public int getUserId() {
		// -1 is returned when no user id has been stored.
		return prefs.getInt(USERID_KEY, -1);
	}

	public void setGoogleSearchImagesSettings(String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GOOGLESEARCHIMAGES_SETTINGS_KEY, value);
		editor.apply();
	}
	
	public String getGoogleSearchImagesSettings() {
		return prefs.getString(GOOGLESEARCHIMAGES_SETTINGS_KEY, null);
	}

	public void setConsoleMode(boolean isAdvanced) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(CONSOLE_MODE_KEY, isAdvanced);
		editor.apply();
	}
	
	public boolean getConsoleModeIsAdvanced() {
		return prefs.getBoolean(CONSOLE_MODE_KEY, false);
	}

	public void setChooseModalitySelection(int modality) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(CHOOSE_MODALITY_KEY, modality);
		editor.apply();
	}

	public void setChooseModalitySourceSelection(SEM.Modality modality) {
		SharedPreferences.Editor editor = prefs.edit();
		// String.valueOf stores the enum constant's name, or the text "null" when modality is
		// null.
		editor.putString(CHOOSE_MODALITY_SOURCE_KEY, String.valueOf(modality));
		editor.apply();
	}

	
	/**
	 * An unset selection also reads as none.
	 */
	public boolean isChooseModalityNone() {
		// Unset reads as Constants.CHOOSE_MODALITY_NONE, so only a stored value different from it
		// returns false.
		return prefs.getInt(CHOOSE_MODALITY_KEY, Constants.CHOOSE_MODALITY_NONE) == Constants.CHOOSE_MODALITY_NONE;
	}

    /**
     * Generic boolean store for caller-chosen keys. It commits synchronously and ignores whether
     * the write succeeded.
     */
    public void putBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val).commit();
    }

    public boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    /**
     * remove() deletes the key whatever type its value has. The return value is commit()'s success
     * flag.
     */
    public boolean delBoolean(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        return editor.commit();
    }

	public void setNotificationCounter(int badgeCount) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(NOTIFICATION_COUNTER, badgeCount);
		editor.apply();
	}

	public int getNotificationCounter() {
		// A counter that was never set reads as 0.
		return prefs.getInt(NOTIFICATION_COUNTER, 0);
	}

    public static final String REGISTERED = "REGISTERED";


}
