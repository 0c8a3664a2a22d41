/*
 * Connects the Android app to the native game library, which the static initializer loads before
 * any instance exists. The JAVA_-prefixed methods answer device queries, store preferences, open
 * URLs and other apps, and drive sound, text entry, web views, video, screen capture and server
 * requests. Most of that work is handed to helpers: the soft keyboard, message box, sound and file
 * system are built in the constructor after nativePreInit, and the rest are reached through the
 * PDMainActivity passed in. Results from the helpers reach native code through the callback
 * methods, and the native-declared methods are the calls into the library. setFacebook must be
 * called before JAVA_GetFriendPic.
 */
package com.solneren.android.core;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.solneren.android.thirdparty.PDFacebook;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The class is its own callback for the keyboard, message box, file system and profile-picture
 * helpers. Each callback override is either native or forwards straight to a native method, so
 * helper results go to native code without being stored here.
 */
@SuppressWarnings("unused")
public class PDNativeMethods implements
	PDFileSystem.AssetCallback,
	PDFileSystem.SaveCallback,
	PDMessageBox.Callback,
	PDSoftKeyboard.Callback,
	PDFacebook.AssetCallback
{
	private static final String TAG = "#PDNativeMethods";

	static {
		// gnustl_shared is loaded first, and a failed load is ignored, so startup goes on without
		// it. pdandroid is loaded with no catch: if it fails, class initialization fails and no
		// native method here can be reached.
		try {
			System.loadLibrary("gnustl_shared");
		} catch (UnsatisfiedLinkError e) {
		}
		System.loadLibrary("pdandroid");
	}

	/**
	 * Set only in the constructor. It supplies the services reached through getters, such as web
	 * views, EWin, screen capture, the server and the device identity.
	 */
	private PDMainActivity mActivity;
	private PDSoftKeyboard mSoftKeyboard;
	private PDMessageBox mMessageBox;
	private PDSound mSound;
	private PDFileSystem mFileSystem;
	/**
	 * Null until setFacebook is called; JAVA_GetFriendPic dereferences it.
	 */
	private PDFacebook mFacebook;

	public int GameCentreAvailable = -1;
	private String mPid = null;

	public PDSoftKeyboard getSoftKeyboard() { return mSoftKeyboard; }

	private int mAndroidBuildAPI;

	/**
	 * nativePreInit gets the API level before any helper is created. The static initializer has
	 * already loaded the library, so the call can run this early.
	 */
	public PDNativeMethods(PDMainActivity act, int api) {
		mActivity = act;
		mAndroidBuildAPI = api;

		nativePreInit(mAndroidBuildAPI);

		mSoftKeyboard = new PDSoftKeyboard(mActivity, this);
		mMessageBox = new PDMessageBox(mActivity, this);

		mSound = new PDSound(mActivity);
		mFileSystem = new PDFileSystem();
	}

	/**
	 * Sound pausing and resuming follows the activity lifecycle; the null check skips the call if
	 * no sound helper is set.
	 */
	public void onPause() {
		if(mSound != null) {
            mSound.onPause();
        }
	}

	public void onResume() {
		if(mSound != null) {
            mSound.onResume();
        }
	}

	public void JAVA_Log(String logString) {
	}

	/**
	 * The three device-id getters all return the identity's pId; only JAVA_GetDeviceAndroidId
	 * returns its deviceId.
	 */
	public String JAVA_GetDeviceId() {
		return mActivity.getIdentity().pId();
	}

	public String JAVA_GetDeviceIdFa() {
		return mActivity.getIdentity().pId();
	}

	public String JAVA_GetDeviceIdFv() {
		return mActivity.getIdentity().pId();
	}

	public String JAVA_GetDeviceAndroidId() {
		return mActivity.getIdentity().deviceId();
	}

	public String JAVA_GetDeviceManufacturer() {
		return android.os.Build.MANUFACTURER;
	}


	/**
	 * Stored under DEVICE_ID in the same preference file that JAVA_GetValue reads, so
	 * JAVA_GetValue("DEVICE_ID") returns it later.
	 */
	public void JAVA_SetDeviceId(String deviceId) {
		JAVA_StoreValue("DEVICE_ID", deviceId);
	}

	public void JAVA_GooglePlayEvent(String event, int val) {
	}

	public float JAVA_GooglePlayGetPlayerStat(String stat) {
		return 0;
	}


	/**
	 * Only two types are kept. back_button_pressed goes to the activity, and video-recoder-finish
	 * is kept for the toast shown when a recording stops. Any other type is ignored, and the toast
	 * text stays null until it is set.
	 */
	public void JAVA_SetAndroidTranslation(String type, String str) {
		if (type.equals("back_button_pressed")) {
			mActivity.setBackButtonPressedString(str);
		} else if (type.equals("video-recoder-finish")) {
			videoRecoderFinishString = str;
		}
	}

	/**
	 * Cache for JAVA_GetAndroidPlatform. -1 means either not resolved yet or the flavor matched
	 * neither known value.
	 */
	private int GooglePlatform = -1;
	/**
	 * Reads the app_build_flavor string resource: google gives 0, the second known flavor gives 1,
	 * and the result is cached. Any other flavor leaves -1, so the lookup repeats on every call.
	 * If the resource does not exist, getIdentifier returns 0 and getString throws
	 * Resources.NotFoundException.
	 */
	public int JAVA_GetAndroidPlatform() {
		if (GooglePlatform == -1) {
			String activeFlavor = mActivity.getString(mActivity.getResources().getIdentifier("app_build_flavor","string", mActivity.getPackageName()));
			if (activeFlavor!=null) {
				if (activeFlavor.equals("google")) {
					GooglePlatform = 0;
				}
				if (activeFlavor.equals("amazon")) {
					GooglePlatform = 1;
				}
			}

		}
		return GooglePlatform;
	}
	public native int GetAndroidPlatform();

	/**
	 * what selects the value: 0 model, 1 brand, 2 OS release string, 3 a language-country tag. Any
	 * other number returns null.
	 */
	public String JAVA_GetSysString(int what) {
		String result = null;
		if (what == 0) {
			result = android.os.Build.MODEL;
		}
		if (what == 1) {
			result = android.os.Build.BRAND;
		}
		if (what == 2) {
			result = android.os.Build.VERSION.RELEASE;
		}

		if (what == 3) {
			String language, country;
			// getLocales needs API 24. The test SDK_INT > M is the same as >= N, so only those
			// releases use it, and older ones read the deprecated locale field.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
				language = mActivity.getResources().getConfiguration().getLocales().get(0).getLanguage();
				country = mActivity.getResources().getConfiguration().getLocales().get(0).getCountry();
			}
			else
			{
				language = mActivity.getResources().getConfiguration().locale.getLanguage();
				country = mActivity.getResources().getConfiguration().locale.getCountry();
			}
			// Locale.US keeps the format stable. English in the United States gives "en-US", and a
			// locale without a country gives "en-".
			result = String.format(java.util.Locale.US, "%s-%s", language, country);
		}
		return result;
	}

	/**
	 * Returns 1 whenever the system reports an active network, without checking isConnected, so a
	 * network that is still connecting also counts.
	 */
	public int JAVA_GetNetworkReachable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo == null) ? 0 : 1;
	}

	/**
	 * Returns 1 as soon as it finds a connected network whose type name is WIFI, compared ignoring
	 * case. A missing ConnectivityManager gives 0.
	 */
	public int JAVA_NetworkIsWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) return 0;
        boolean isWifi = false;
        // getAllNetworks exists from API 21. Older releases use getAllNetworkInfo, which can
        // return null, hence the extra check there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
            	NetworkInfo netInfo = connectivityManager.getNetworkInfo(network);
            	if (netInfo != null) {
                    String typeName = netInfo.getTypeName();
                    boolean connected = netInfo.isConnected();
                    if (typeName.equalsIgnoreCase("WIFI") && connected) {
                        isWifi = true;
                        break;
                    }
                }
            }
        } else {
            NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
            if (networks != null) {
            	for (NetworkInfo networkInfo : networks) {
                    if (networkInfo != null) {
                        String typeName = networkInfo.getTypeName();
                        boolean connected = networkInfo.isConnected();
                        if (typeName.equalsIgnoreCase("WIFI") && connected) {
                            isWifi = true;
                            break;
                        }
                    }
                }
            }
        }
        return isWifi ? 1 : 0;
	}

	public void JAVA_ExitRequested()
	{
		mActivity.finish();
	}

	public void JAVA_ANDROID_Quit()
	{
		mActivity.finish();
	}

	/**
	 * Gathers the external storage path, the private files directory, the package name and the
	 * version code, and hands all four to native code in one JNISaveDirs call. If the package
	 * lookup throws, the version code sent is 0.
	 */
	public void JAVA_GetDirs() {
		String extStorDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		String fileDir = mActivity.getFilesDir().getAbsolutePath();
		String apkInfo = mActivity.getPackageName();
		int vers = 0;
		try {
			vers = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}

		JNISaveDirs(vers, extStorDir, fileDir, apkInfo);
	}
	public native void JNISaveDirs(int versionCode, String externalStorage, String filesDirectory, String packageName);

	/**
	 * Reads from the private preference file named after the package; a missing key returns an
	 * empty string.
	 */
	public String JAVA_GetValue(String key) {
		String retval = "";

		SharedPreferences preferences = mActivity.getSharedPreferences(mActivity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

		retval = preferences.getString(key, "");
		System.out.print("glofclash-GetValue " + key + " = " + retval);

		return retval;
	}

	/**
	 * commit writes synchronously before returning, so the value persists and a later
	 * JAVA_GetValue sees it.
	 */
	public void JAVA_StoreValue(String key, String value) {
		SharedPreferences preferences = mActivity.getSharedPreferences(mActivity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();

		edit.putString(key, value);

		edit.commit();
	}


	public String JAVA_GetLaunchUri(){
		return mActivity.getLaunchUri();
	}

	/**
	 * Static, so all instances share one zero point. It is set by the first JAVA_GetMSTimer call,
	 * which therefore returns 0.
	 */
	static long nTimeFirst = 0;
	public int JAVA_GetMSTimer() {
		long nTimeNow = System.nanoTime();
		if(nTimeFirst == 0){
            nTimeFirst = nTimeNow;
        }
		// nanoTime divided by 1000000 gives milliseconds since that first call. For example, 2.5 s
		// later it returns 2500. The int holds about 24 days of them.
		return (int)((nTimeNow - nTimeFirst) / 1000000);
	}

	/**
	 * Whole seconds since the Unix epoch, truncated to int.
	 */
	public int JAVA_GetUnixTime(){
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * Returns the raw UTC offset in seconds, without daylight saving. UTC+8 gives 28800000 / 1000
	 * = 28800, and UTC-5 gives -18000.
	 */
	public int JAVA_GetTimeZone(){
		TimeZone tz = TimeZone.getDefault();
		tz.getOffset(1L);

		return tz.getRawOffset() / 1000;
	}

	/**
	 * browserType 0 opens through the web view handler. Any other value opens a web view sized to
	 * the full default display, with type 0, no full-screen hold and controller 0, and then sets
	 * flag value 8 on web view type 0.
	 */
	public void JAVA_OpenURL(String url, int browserType) {
		if (browserType == 0) {
			mActivity.getWebViewHandler().open(url);
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			display.getMetrics(dm);
			mActivity.getWebViewController().OpenURL_Sized(url, 0, 0, 0, dm.widthPixels, dm.heightPixels);
			mActivity.getWebViewController().SetURL_Flags(0,8);
		}
	}

	public void JAVA_PlayVideo(String url) {
		mActivity.getAVPlayerViewController().playWithUrl(url);
	}

	public int JAVA_GameRestarted() {
		return mActivity.getGameRestarted();
	}

	public int JAVA_GetCutoutForEdge(int edge) {
		return mActivity.getSurfaceView().getCutoutForEdge(edge);
	}

	/**
	 * Answers 1 by default; only the two app schemes are checked, each against an installed
	 * package. A URL containing both schemes is decided by the second check, which overwrites the
	 * first.
	 */
	public int JAVA_CanOpenURL(String url){
		int retVal = 1;

		// Starts at 0 and becomes 1 only if getPackageInfo finds the package;
		// NameNotFoundException leaves it at 0.
		if(url.contains("whatsapp://")){
			PackageManager pm = mActivity.getPackageManager();
			retVal = 0;
			try {
				pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
				retVal = 1;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		if(url.contains("fb://")){
			retVal = 1;
			try {
				mActivity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			} catch( PackageManager.NameNotFoundException e ) {
				retVal = 0;
			}
		}

		return retVal;
	}

	public void JAVA_MarketLaunchAppStore(String url) {
		mActivity.getWebViewHandler().launchAppStore(url);
	}

	/**
	 * There is no catch, so if no activity can view the URL, ActivityNotFoundException reaches the
	 * caller.
	 */
	public void JAVA_FBAppLaunch(String url) {
		Intent uriIntent = new Intent("android.intent.action.VIEW");
		uriIntent.setData(Uri.parse(url));
		mActivity.startActivity(uriIntent);
	}

	public void JAVA_WhatsAppLaunch(String url) {
		int from = url.indexOf("text=") + 5;
		int to = url.substring(from).indexOf("&");
		String wappText = "";
		if (to == -1) {
			wappText = url.substring(from);		//no more parameters so take the rest
		} else {
			wappText = url.substring(from, from + to);
		}
		try {
			// A decoding failure keeps the raw text. URLDecoder also turns + into a space.
			wappText = URLDecoder.decode(wappText, "UTF-8");
		} catch (Exception e) {
		}		//decode string
		Intent wappItent = new Intent();
		wappItent.setType("text/plain");
		wappItent.setAction(Intent.ACTION_SEND);
		wappItent.putExtra(Intent.EXTRA_TEXT, wappText);		//inject message
		wappItent.setPackage("com.whatsapp");			//specify whatsapp
		// If the package is not installed, startActivity throws ActivityNotFoundException and the
		// message is dropped without notice.
		try {
			mActivity.startActivity(wappItent);		//launch
		} catch (android.content.ActivityNotFoundException ex) {
		}
	}

	// EWin
	public void JAVA_EWIN_OpenWindow(String text, String hint, int numLines, int valMode, int valType, int fontSize, int controller) {
		mActivity.getEWin().open(text, hint, numLines, valMode, valType, fontSize, controller);
	}
	public void JAVA_EWIN_CloseWindow() {
		mActivity.getEWin().closeKeyboard();
		mActivity.getEWin().close();
	}
	public int JAVA_EWIN_GetKeyboardClosed() {
		return mActivity.getEWin().getKeyboardHasClosed();
	}
	public int JAVA_EWIN_GetKeyboardActive() {
		return mActivity.getEWin().getKeyboardActive();
	}
	public void JAVA_EWIN_CloseKeyboard() {
		mActivity.getEWin().closeKeyboard();
	}
	public int JAVA_EWIN_ReadWindow() {
		return mActivity.getEWin().read();
	}
	public int JAVA_EWIN_GetCurrentHeight() {
		return mActivity.getEWin().getCurrentHeight();
	}

	// Keyboard
	public void JAVA_KeyboardInit(String text, int maxLines, int valMode, int valType, int fontSize, int controller, int exitOnReturn) {
		mSoftKeyboard.open(text, maxLines, valMode, valType, fontSize, controller, exitOnReturn);
	}

	public void	JAVA_KeyboardClose() {
		mSoftKeyboard.close();
	}

	public int JAVA_KeyboardRead() {
		return mSoftKeyboard.read();
	}

	/**
	 * r.bottom is the lowest visible pixel of the window. The decor view height minus that value
	 * gives the pixels covered by the keyboard, for example 1920 - 1100 = 820.
	 */
	public void JAVA_KeyboardReadHeight() {
		Rect r = new Rect();
		View v = mActivity.getWindow().getDecorView();
		v.getRootView().getWindowVisibleDisplayFrame(r);
		int hidden = r.bottom;
		int height = v.getHeight();
		// The covered height is sent to native code through the activity's native-methods object.
		mActivity.getNativeMethods().JNIkeyboardHeight(height-hidden);
	}

	public void	JAVA_KeyboardSetText(String text) {
		mSoftKeyboard.setText(text);
	}

	public void JAVA_KeyboardSetEditTextPosition(float x, float y, float width, float height) {
		mSoftKeyboard.SetEditTextPosition(x, y, width, height);
	}

	/**
	 * PDSoftKeyboard.Callback: passes the entered text to native keyboardResult unchanged.
	 */
	@Override
	public void keyboardReadout(String str) { keyboardResult(str); }
	private native void keyboardResult(String str);
	public native int getKeyboardExitOnReturn();
	public native void keyboardReturn();

	public native int getKeyboardTextColour();

	public native float getKeyboardTextSize();

	public native String getIabPublicKey();

	/**
	 * The message box was built with this object as its callback, so the button choice arrives
	 * later through messageResult.
	 */
	public void JAVA_MessageBox(String title, String message, String ok, String cancel) {
		mMessageBox.show(title, message, ok, cancel);
	}
	/**
	 * PDMessageBox.Callback: passes the button result to native code unchanged.
	 */
	@Override
	public void messageResult(int result) { messageBoxResult(result); }
	private native void messageBoxResult(int result);

	public void JAVA_SendEmail(String to, String subject, String message) {
		PDEmail.send(mActivity, to, subject, message);
	}

	public void JAVA_Facebooklogin() {
	}

	public void JAVA_Facebooklogout() {
	}
	public int JAVA_FacebookisActive() {
		return 0;
	}
	public void JAVA_FacebookRefreshPlayerToken(){
	}
	public String JAVA_FacebookGetPlayerToken(){
		return "";
	}
	public void JAVA_FacebookloadDetails()
	{
	}

	public void JAVA_FacebookClearRequests() {
	}
	public void JAVA_FacebookSendInvite(String message, String id) {
	}
	public String JAVA_FacebookGetPlayerName() {
		return "";
	}
	public String JAVA_FacebookGetPlayerFirstName() {
		return "";
	}
	public String JAVA_FacebookGetPlayerID() {
		return "";
	}

	public void JAVA_FacebookMakeRequest(String message, String title, String id) {
	}

	public String JAVA_FacebookGetRequestId() {
		return "";
	}

	public String JAVA_FacebookCheckForNotificationsWallpost() {
		return "";
	}

	public int JAVA_FacebookCheckForNotificationsNotif() {
		return 0;
	}

	/**
	 * Requires setFacebook first; otherwise mFacebook is null and this throws
	 * NullPointerException. This object is passed as the callback, so the picture data comes back
	 * here.
	 */
	public void JAVA_GetFriendPic(String id) {
		mFacebook.BW_requestProfilePic(id, this);
	}

	public void JAVA_FacebookAskForInvitableFriends() {
	}
	public void JAVA_FacebookTrackEvent(String event) {
	}

	public int JAVA_FacebookGetNumFriends() {
		return 0;
	}

	public String JAVA_FacebookGetFriendData(int num, int category) {
		return "";
	}

	public void JAVA_FacebookGetPermission(String perm) {
	}

	public int JAVA_FacebookCheckPermission(String perm) {
		return 0;
	}

	public void JAVA_FacebookRefreshPermissions() {
	}

	public String JAVA_FacebookGetRefURL() {
		return "";
	}

	public void JAVA_FacebookShowMFS(){
	}

	public int JAVA_GetPhysMem() {
		return PDFileSystem.getPhysMem();
	}

	public int JAVA_GetFreeSpaceMb() {
		return PDFileSystem.getFreeSpaceMb();
	}

	/**
	 * Native callback for JAVA_FileOpenAsset. fd together with startOffset and length marks the
	 * asset's byte range for native code to read.
	 */
	@Override
	public native void JNIFileOpenAssetCallback(FileDescriptor fd, int startOffset, int length);
	/**
	 * Passes this object as the AssetCallback, so the opened asset arrives at
	 * JNIFileOpenAssetCallback.
	 */
	public void JAVA_FileOpenAsset(String file) {
		PDFileSystem.fileOpenAsset(mActivity, file, this);
	}

	/**
	 * This object is passed as the callback, so file results come back through the native
	 * overrides declared further down.
	 */
	public int JAVA_FileGetFiles() {
		return mFileSystem.getNumFiles(mActivity, this);
	}
	public List<File> JAVA_FileGetFilesFromDirectory(File file) {
		return mFileSystem.getFiles(file);
	}
	public void JAVA_CreateDirectory(String path) {
		mFileSystem.mkdir(mActivity, path);
	}
	public void JAVA_DeleteFile(String file) { mFileSystem.delete(file); }
	public void JAVA_Dir(String file) { mFileSystem.dir(file); }
	public String JAVA_CreateShareDir() {return mFileSystem.ShareMkdir();}

	// Sound
	public int JAVA_SamplePlay(int sound, int loop, float volume, float semitones, float balance, float priority) {
		return mSound.playSample(sound, loop, volume, semitones, balance, priority);
	}
	public void JAVA_SampleVolume(int id, float volume) { mSound.volumeSample(id, volume); }
	public int JAVA_SampleIsPlaying(int id) { return mSound.isPlayingSample(id);}
	public void JAVA_SampleStop(int id) { mSound.stopSample(id); }
	public void JAVA_SamplePause(int id) { mSound.pauseSample(id); }
	public void JAVA_SampleUnPause(int id) { mSound.resumeSample(id); }
	public int JAVA_SampleLoad(String file) { return mSound.load(file); }
	public void JAVA_SampleDelete(int id) { mSound.delete(id); }

	// Music
	public void JAVA_MusicVolume(float volume) { mSound.setVolume(volume); }
	/**
	 * loop is an int flag: 0 plays the track once and any other value loops it.
	 */
	public void JAVA_MusicPrepare(String file, int loop) { mSound.prepareMusic(file, loop != 0); }
	public void JAVA_MusicStop() { mSound.stopMusic(); }
    public void JAVA_MusicPause() { mSound.pauseMusic(); }
	public void JAVA_MusicStart() { mSound.startMusic(); }

	// MarketMenu
	public void JAVA_PlayStoreInit() {
	}
	public int JAVA_MarketBillingSupported() {
		return 1;
	}
	public void JAVA_MarketRestoreTransactions() {
	}
	public void JAVA_RegisterProductID(String productID) {
	}

	public void JAVA_RequestProductData() {
	}

	public int JAVA_RequestProductDataResponse() {
		return 0;
	}

	public String JAVA_GetPriceForID(String id) {
		return "";
	}
	public String JAVA_GetTitleForID(String id) {
		return "";
	}
	public String JAVA_GetDescriptionForID(String id) {
		return "";
	}

	/**
	 * Country of the first configuration locale; it is empty when the locale has no country.
	 */
	public String JAVA_GetCountryCode() {
		String countryCode = "";
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			countryCode = mActivity.getResources().getConfiguration().getLocales().get(0).getCountry();
		} else {
			countryCode = mActivity.getResources().getConfiguration().locale.getCountry();
		}
		return countryCode;
	}
	/**
	 * Currency.getInstance throws for a locale without a country, such as plain en, so the default
	 * locale is tried next. If that also throws, or no currency is found, USD is returned. A
	 * device set to en_GB returns GBP.
	 */
	public String JAVA_GetCurrencyCode() {
		Locale loc = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			loc = mActivity.getResources().getConfiguration().getLocales().get(0);
		} else {
			loc = mActivity.getResources().getConfiguration().locale;
		}
		Currency c = null;
		try {
			c = Currency.getInstance(loc);
		} catch (IllegalArgumentException e) {
			loc = Locale.getDefault();
			try {
				c = Currency.getInstance(loc);
			} catch (IllegalArgumentException f) {
			}
		}
		return (c!=null) ? c.getCurrencyCode() : "USD";
	}

	public void JAVA_MakePaymentForID(String id) {
	}

	public String JAVA_TransactionReceipt() {
		return null;
	}

	public String JAVA_TransactionSignature() {
		return "";
	}

	public void JAVA_MarketRequestPurchase(int quantity) {
	}

	public int JAVA_TransactionComplete() {
		return 0;
	}

	public int JAVA_TransactionCancelled() {
		return 0;
	}

	public void JAVA_TransactionIsValidated(String state) {
	}

	public void JAVA_RestoreTransactions() {
	}


	static int AchievementCount = 0;
	static int AchievementCountFound = 0;

	// Data Analytics
	public void JAVA_SetAnalytics(int enable) { mActivity.getNativeMethods().setAnalytics(enable); }
	public int JAVA_GetAnalytics() { return mActivity.getNativeMethods().getAnalytics(); }
	public native void setAnalytics(int enable);
	public native int getAnalytics();

	// OfferWall
	public int JAVA_OfferwallSupported() {
		// Follows getIsGoogle, which returns false in this class, so the answer here is 0.
		return getIsGoogle() ? 1 : 0;
	}
    //Video Advert
    public int JAVA_VideoAdvertsSupported() {
        return 1;
    }

    public void JAVA_ConvertToLocalCurrency(String convert, float input) {
	}

	// HelpShift
	public void JAVA_HELPSHIFT_login(String name, String email, String userId) {
	}
	public void JAVA_HELPSHIFT_logout() {
	}
	public void JAVA_HELPSHIFT_showFAQ(String type, String id, String tags, int showInbox, int responseEnabled, int showAttachment, int gamerSupport) {
	}

	public void JAVA_HELPSHIFT_showFAQSection(String sectionId, String tags, String search, int showInbox, int withConvers, int showAttachment, int gamerSupport, int replaceinbox) {
	}
	public void JAVA_HELPSHIFT_showFAQSingle(String single, String tags, String search, int showInbox, int withConvers, int showAttachment, int gamerSupport, int replaceinbox) {
	}

	public void JAVA_HELPSHIFT_showConv(String str_1, String str_2, String str_3, int val_1, int val_2, int val_3, int val_4) {
	}

	public void JAVA_HELPSHIFT_showInbox() {
	}
	public void JAVA_HELPSHIFT_refreshInbox() {
	}
	public int JAVA_HELPSHIFT_countUnreadMessages() {
		return 0;
	}
	public int JAVA_HELPSHIFT_countUnreadSupportMessages() {
		return 0;
	}
	public int JAVA_HELPSHIFT_countAllMessages() {
		return 0;
	}
	public void JAVA_HELPSHIFT_loadInboxMessage(int num) {
	}
	public void JAVA_HELPSHIFT_seenInboxMessage(int num) {
	}
	public void JAVA_HELPSHIFT_readInboxMessage(int num) {
	}
	public void JAVA_HELPSHIFT_deleteInboxMessage(int num) {
	}
	public String JAVA_HELPSHIFT_getInboxMessageData(int message, int type) {
		return "";
	}

	public void JAVA_HELPSHIFT_addPropertyInt(String propName, int propVal) {
	}

	public void JAVA_HELPSHIFT_addPropertyString(String propName, String propVal) {
	}

	//TapJoy
	public void JAVA_Tapjoy_Init(String appKey) {
	}
	public int JAVA_Tapjoy_IsAdReady() {
		return -1;
	}
	public void JAVA_Tapjoy_ShowAd(int placementnum) {
	}
	public int JAVA_Tapjoy_IsAdFinished() {
		return 0;
	}
	public void JAVA_Tapjoy_StopAd(int placementnum) {
	}
	public void JAVA_Tapjoy_PrepareAd() {
	}
	public void JAVA_Tapjoy_ShowOfferWall() {
	}

	// SUPERSONIC
	public void JAVA_SUPERSONIC_Init(String idSupersonic) {
	}

	public int JAVA_SUPERSONIC_IsAdReady() {
		return 0;
	}

	public void JAVA_SUPERSONIC_ShowAd(int placementnum) {
	}

	public int JAVA_SUPERSONIC_IsAdFinished() {
		return 0;
	}

	public void JAVA_SUPERSONIC_StopAd(int placementnum) {
	}

	public void JAVA_SUPERSONIC_PrepareAd(){
		if (JAVA_VideoAdvertsSupported() == 0) return;
	}

	public void JAVA_SUPERSONIC_ShowOfferWall() {
	}
	public void JAVA_SUPERSONIC_INTER_PlayAd() {
	}

	public int JAVA_SUPERSONIC_INTER_IsAdFinished() {
		return 1;
	}

	//TRIALPAY
	public int JAVA_TRIALPAY_IsAdFinished() {
		return 0;
	}
	public void JAVA_TRIALPAY_ShowOfferWall() {
	}
	public void JAVA_TRIALPAY_Init(String appKey) {
	}

	// UNITY
	public void JAVA_UNITYADS_Init(String uniId) {
		getIsGoogle();
	}

	/**
	 * UnityAdsIsAdReady is asked only when getIsGoogle is true; otherwise the result is 0.
	 */
	public int JAVA_UNITYADS_IsAdReady() {
		int retval = 0;
		if(getIsGoogle()) {
			retval =  mActivity.UnityAdsIsAdReady();
		}

		return retval;
	}
	public void JAVA_UNITYADS_ShowAd(int placementnum) {
		mActivity.UnityAdsStartAd(placementnum);
	}
	public int JAVA_UNITYADS_IsAdFinished() {
		return mActivity.UnityAdsIsAdFinished();
	}

	// HAS OFFER
	public void JAVA_HASOFFER_Init(String appKey, String appSecret) {
	}

	public void JAVA_HASOFFER_LogOn() {
	}


	// ADJUST
	public void JAVA_Adjust_TrackEvent(String eventConguration) {
	}
	public void JAVA_Adjust_TrackPurchaseEvent(String eventConguration, long value, String currency, String transaction_Id) {
	}

	public void JAVA_NotifySessionIsActive() {
	}

	public void JAVA_WebViewController_OpenURL_Sized(String url, int type, int holdFullScreen, int controller, int width, int height) {
		mActivity.getWebViewController().OpenURL_Sized(url, type, holdFullScreen, controller, width, height);
	}

	public void JAVA_WebViewController_MoveURL_Sized(int pos, int type, int holdFullScreen, int controller, int width) {

		mActivity.getWebViewController().MoveURL_Sized(pos, type, holdFullScreen, controller, width);

	}

	public void JAVA_WebViewController_CloseURL(int type) {

		mActivity.getWebViewController().CloseURL(type);

	}

	public void JAVA_WebViewController_SetURL_Flags(int type, int flags) {

		mActivity.getWebViewController().SetURL_Flags(type,flags);
	}

	public void JAVA_WebViewController_SetCancelSize(int x, int width, int y, int height) {

		mActivity.getWebViewController().setSocialHub(x, width, y, height);
	}

	/**
	 * Returns 1 when the static PDWebViewController.webView array holds a view at index type. Only
	 * 0 to 9 are checked, so any other type returns 0 instead of indexing out of bounds.
	 */
	public int JAVA_WebViewController_WebViewIsOpen(int type) {
		int ret = 0;
		if(type >= 0 && type < 10){
			mActivity.getWebViewController();
			if(PDWebViewController.webView[type] != null){
				ret = 1;
			}
		}
		return ret;
	}
	public void JAVA_PlayMovie(String url) {
		mActivity.getAVPlayerViewController().playWithUrl(url);
	}
	/**
	 * A non-empty URL in the player counts as a movie playing.
	 */
	public int JAVA_IsMoviePlaying() {
		return (mActivity.getAVPlayerViewController().getUrl().isEmpty()) ? 0 : 1;
	}


	/**
	 * Logs only whether a token exists, not the token itself; the returned value may be null.
	 */
	public String JAVA_SetHelpShiftPushID() {
		String str = mActivity.getDeviceToken();
		Log.i(TAG, "pushID available:" + (str != null));
		return str;
	}

	public boolean getIsGoogle(){
		return false;
	}
	// Game Center
	public int JAVA_GameCenterIsAvailable() {
		return 0;
	}
	public int JAVA_GameCenterIsLoggedIn() {
		return 1;
	}
	public void JAVA_GameCenterLogin() {
		getIsGoogle();
	}
	public void JAVA_GameCenterStartupLogin() {
		getIsGoogle();
	}
	public void JAVA_GameCenterTestAchievement(String id) {
		// Static count shared by all instances, raised on every test call.
		AchievementCountFound++;
		getIsGoogle();
	}
	public void JAVA_GameCenterSubmitAchievement(String id, float progress) {
		getIsGoogle();
	}
	public void JAVA_GameCenterShowAchievements() {
		getIsGoogle();
	}
	public void JAVA_GameCenterShowLeaderboard(String mPlatformLBName) {
		getIsGoogle();
	}
	public String JAVA_GameCenterGetId() {
		getIsGoogle();
		return "";
	}

	public void JAVA_GameCenterReportScore(int mScore, String platformLeaderBoardID){
		if (getIsGoogle()) {
			JAVA_GameCenterIsLoggedIn();
		}
	}

	// ShareSheet
	public void JAVA_ShareSheetText(int index, String str) {
	}

	// ShareSheet
	public void JAVA_OpenShareSheet(String str, String str2, float text_x, float text_y) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, str);
		sendIntent.setType("text/plain");
		mActivity.startActivity(Intent.createChooser(sendIntent, "share"));
	}

	//Gift Receive Start
	public int JAVA_GetRemoteNotifJobId(){
		return PDPushMessageReceivingService.GetRemoteNotifJobId();
	}

	public int JAVA_GetRemoteNotifGiftContext(){
		return PDPushMessageReceivingService.GetRemoteNotifGiftContext();
	}

	public int JAVA_GetRemoteNotifAction(){
		return PDPushMessageReceivingService.GetRemoteNotifAction();
	}

	public String JAVA_GetRemoteNotifTarget(){
		return PDPushMessageReceivingService.GetRemoteNotifTarget();
	}

	public String JAVA_GetRemoteNotifSource(){
		return PDPushMessageReceivingService.GetRemoteNotifSource();
	}
	//Gift Receive End

	//LocalPush Start
	public void JAVA_SendLocalNotification(String str, float delay, int ID, int badge) {
		PDPush.sendLocalNotification(str,delay,ID,badge);
	}

    public void JAVA_PDPushSetCDNServers(String cdnServer, String cdnServerBackup) {
        PDPush.setCDNServers(cdnServer, cdnServerBackup);
    }
	//LocalPush End

	public void setFacebook(PDFacebook facebook) {
		mFacebook = facebook;
	}

	// Facebook Ads
	public void JAVA_FBADS_Init(String appKey) {
	}
	public int JAVA_FBADS_IsAdReady() {
		return 0;
	}
	public void JAVA_FBADS_ShowAd(int placementnum) {
	}
	public int JAVA_FBADS_IsAdFinished() {
		return 0;
	}
	public void JAVA_FBADS_StopAd(int placementnum) {
	}
	public void JAVA_FBADS_PrepareAd() {
	}
	public void JAVA_FBADS_ShowOfferWall() {
	}

	// Firebase
	public String JAVA_FirebaseGetValueForKey(String key) {
		return "";
	}
	public void JAVA_FirebaseAddPropertyString(String propName, String propVal) {
	}

	/**
	 * Broadcasts a media-scan intent for every file in the named folder under external storage, so
	 * each file is offered to the media scanner. fileName is appended directly, so it needs a
	 * leading slash: /Golf/Video becomes the external root followed by /Golf/Video/.
	 */
	public void RefreshVideoFile(String fileName)
	{
		List<File> files = mFileSystem.GetDirFiles(Environment.getExternalStorageDirectory().getAbsolutePath() + fileName+"/");
		String Path = null;
		for(int i = 0; i < files.size(); i++ ) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Path = Environment.getExternalStorageDirectory().getAbsolutePath() + fileName+"/";
			String FileName = files.get(i).getName();
			File file = new File(Path+ FileName);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			mActivity.sendBroadcast(intent);
		}
	}

	/**
	 * The copy happens only when write storage is granted (JAVA_SHAREWR_GetPermission returns 1),
	 * and only if the target file does not exist yet. The asset is decoded and re-encoded as a
	 * JPEG at quality 100.
	 */
	public void CopyAssetImageToSDCard(Context context) {

		//Asset to SdCard
		if(JAVA_SHAREWR_GetPermission() == 1){

		AssetManager assetManager = context.getAssets();

		// try-with-resources closes the asset stream. An IOException from opening, creating or
		// writing ends the copy without notice.
		try (InputStream in = assetManager.open("share_android.jpg")) {

			File outFile = new File("/sdcard/Golf/Capture/Shot/share_android.jpg");
			// An existing file is kept as it is, so the copy happens only while the file is
			// absent.
			if(!outFile.exists()){

				// Parent folders are created first because createNewFile fails when they are
				// missing.
				outFile.getParentFile().mkdirs();

				outFile.createNewFile();

				Bitmap bMap = BitmapFactory.decodeStream(in);

				try (FileOutputStream out2 = new FileOutputStream(outFile)) {
					bMap.compress(Bitmap.CompressFormat.JPEG, 100, out2);
				}

			}

		} catch(IOException e) {
		}
		}
	}

	/**
	 * Static flag set by JAVA_Reboot. Reboot itself sets the activity's own RebootFlag instead.
	 */
	public static boolean RebootFlag = false;
	/**
	 * Blocks the calling thread for 2 seconds, then marks the activity for reboot and finishes it.
	 * An interrupt cuts the wait short and restores the thread's interrupt status.
	 */
	public void Reboot(Context context)
	{
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		mActivity.RebootFlag = true;
		mActivity.finish();
	}

	/**
	 * Only sets the static flag; it does not call Reboot.
	 */
	public void JAVA_Reboot()
	{
		RebootFlag = true;
	}

	public int JAVA_GetAPI(){
		return android.os.Build.VERSION.SDK_INT;
	}


	// Overlay display
	public void JAVA_SplashRemove() {
		// Skips removal when there is no splash.
		if(mActivity.getSplash() != null){
			mActivity.getSplash().remove();
		}
	}

	private static final int MAX_LEN = 1000;
	public void JAVA_LongString(String str) {
		if(!PDMainActivity.DEBUG) return;
		int strIndex = str.indexOf("ValidateTransaction");
		int iOffset = 0;
		int len = str.length() - iOffset;

		for(int i = iOffset; i < len ; i+= MAX_LEN) {
			int end = i + MAX_LEN ;
			if (end >len) {
				end = len;
			}
			str.substring(i, end);
		}
	}

	void JAVA_BRANCH_GenerateDeepLink(String channel, String data) {
	}

	/**
	 * A launch URI takes precedence. Otherwise the deep-link parameter JSON is returned whole, but
	 * only when its +clicked_branch_link flag is true. A missing flag throws JSONException, which
	 * is caught, and the result stays empty.
	 */
	String JAVA_BRANCH_GetOpenURL() {
		String url = "";
		if (mActivity.getLaunchUri() != null) {
			url = mActivity.getLaunchUri();
		} else {
			JSONObject branchParams = mActivity.getBranchParams();
			if (branchParams != null) {
				try {
					if (branchParams.getBoolean("+clicked_branch_link")) {
						url = branchParams.toString();
					}
				} catch (Exception e) {
				}
			}
		}
		return url;
	}

	public void JAVA_FacebookLikeShow(String url, int x, int y) {
	}
	public void JAVA_FacebookLikeHide() {
	}

	// QRCode
	public void JAVA_QRCode_StartOverlay(float x, float y, float width, float height, String title, String message, int flags) {
	}
	public void JAVA_QRCode_StopOverlay() {
	}
	public String JAVA_QRCode_IsQRRecognized() {
		return "";
	}
	public void JAVA_QRCode_ClearCurrentCode() {
	}

	// Camera
	public int JAVA_CAMERA_IsAvailable() {
		return 0;
	}
	public int JAVA_CAMERA_IsActive() {
		return 0;
	}
	public int JAVA_CAMERA_GetPermission() {
		return 0;
	}

	/**
	 * The write-storage permission decides whether the share image can be written to storage.
	 */
	public int JAVA_SHAREWR_GetPermission() {
		PDPermissions permissions = mActivity.getPermissions();
		return permissions.hasPermission(permissions.PDPERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) ? 1 : 0;
	}

	/**
	 * Native methods resolved in the pdandroid library that the static initializer loads.
	 */
	public static native void JNISTKAvailable(int w);
	public static native void JNISTKSubscribed(int w);

	public static native String getPARAMString(String key);
	public native int getPARAMInt(String key);
	public native int getPARAMDefined(String key);

	public native int getPARAMLONGPAUSE();
	public native String getLogEntriesAppId();

	public native int getMinFrameRate();
	public native void nativePreInit(int api);
	public native int USEOGL2();
	public native void ANDSetMTouched();
	public native void ANDSetDownloaded(int dl);
	public native void JNISetEWinString(byte[] string, int mode);
	public native void ANDSetChromebook(int use);

	public native void nativeOnCreate();
	public native void nativeOnStart();
	public native void nativeOnPause();
	public native void nativeOnResume();
	public native void nativeOnResumeWithURL(String url);
	public native void nativeOnDestroy(int screenDensity);
	public native void nativeOnStop();
	public native void nativeOnRestart();
	public native void nativeInit();
	public native void nativeReInit();
	public native void nativeWait();
	public native void nativeResize(int w, int h);
	public native void nativeRender();
	public native void nativeDone();

	public native void BradaZaSetExitDialogFlag();
	public native void BradaZaScreenRecordStop();
	public native void BradaZaSetVideoShareInfo(String videoname, String imagename);

	public native void JNIConfigurationChanged(int usb, int kbhidden, int hard);
	/**
	 * Native implementations of callback methods, so image data and file names from the helpers go
	 * straight to native code.
	 */
	@Override
	public native void JNIStoreImageData(byte[] data, int width, int height);
	@Override
	public native void JNISaveFileName(String name);
	@Override
	public native void JNISaveFileNumber(int num);

	public native void JNISetPersistent(int s, float v);
	public native int JNIGetBackButtonGameCount();
	public native float JNIGetPersistent(int s);
	public native void JNIkeyboardHeight(int height);
	public native void JNISetPointer(int pid, int action, float x, float y, float press, int t, int f, int time);
	public native void JNIPressBackButton();
	public native void JNISystemInterrupted();
	public native void JNIInputEvent(int a, float b, float c);

	public native void SetPushID(String str);
	public native String GetPushID();

	public native void ANDCameraRGBA(int[] data, int w, int h);

	public native void SavePlayStoreId(String playStoreIdStr);

	public native void SubmitExtendsOnPause(int val);
	public native void SubmitExtendsOndestroy(int val);

	// Chat
	public native void ChatFailedJoinRoom(String room);
	public native void ChatJoinedRoom(String room);
	public native void ChatLeftRoom(String room);
	public native void ChatLoggedIn();
	public native void ChatNotLoggedIn();
	public native void ChatReceivedAllowedUserList(String room, int count, String userList);
	public native void ChatReceivedMessage(String room, String sender, String message, int type);
	public native void ChatReceivedNumAuthorised(String room, int num);

	public native void WebViewZoomTrigger(int zoomIdx, int zoomFlag);

	/**
	 * Screen capture needs API 21 or newer; older devices get 0.
	 */
	public int JAVA_ScreenCapture_IsAvailable(){
		int result = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            result = 1;
        }

		return result;
	}

	/**
	 * Both start methods record with audio.
	 */
	public void JAVA_ScreenCapture_StartRecording() {
        mActivity.getScreenCapture().startRecordingWithAudio();
    }

    public void JAVA_ScreenCapture_StartRecordingWithAudio() {
        mActivity.getScreenCapture().startRecordingWithAudio();
    }

	/**
	 * Runs on the UI thread, and failures from stop and release are caught so the share step after
	 * them still runs. When isToastTextWin is set, the last video path and a fixed image path go
	 * to native code. The flag is then cleared so this happens once per stop, and the finish
	 * message set through JAVA_SetAndroidTranslation is shown.
	 */
	public void JAVA_ScreenCapture_StopRecording() {
        if (mActivity != null) {
            mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
						try {
							mActivity.getScreenCapture().stopRecording();
							mActivity.getScreenCapture().getPDBWScreenRecorder().onRelease();
						} catch (IllegalStateException e) {
							Log.getStackTraceString(e);
						} catch (RuntimeException stopException) {
							Log.getStackTraceString(stopException);
						} catch (Exception e) {
							Log.getStackTraceString(e);
						}
						if(PDScreenCapture.isToastTextWin) {
							String path = mActivity.getScreenCapture().getPDBWScreenRecorder().getLastVideoFile();
							System.out.println("#PDNativeMethods Stop Recorder Video's path:" + path);
							mActivity.getNativeMethods().BradaZaSetVideoShareInfo(path, "/sdcard/Golf/Capture/Shot/profilepicdefault.png");
							PDScreenCapture.isToastTextWin = false;
							Toast.makeText(mActivity,videoRecoderFinishString, Toast.LENGTH_SHORT).show();
						}
					}
                }
            );
        }
	}

	public int JAVA_ScreenCapture_IsRecording() {
        return mActivity.getScreenCapture().isRecording() ? 1 : 0;
    }

	public int JAVA_ScreenCapture_IsRecordingWithAudio() {
        return mActivity.getScreenCapture().isRecordingWithAudio() ? 1 : 0;
	}

	public void JAVA_ScreenCapture_ShowView() {
        mActivity.getScreenCapture().showView();
    }

    public void JAVA_ScreenCapture_ShowWatchView() {
        mActivity.getScreenCapture().showWatchView();
    }

	public int JAVA_ScreenCapture_HasRecording() {
        return mActivity.getScreenCapture().hasRecording() ? 1 : 0;
    }

	/**
	 * Unlike the neighbouring methods, this one checks for a missing screen capture and returns 0
	 * in that case.
	 */
	public int JAVA_ScreenCapture_GetOverlayState() {
        return (mActivity.getScreenCapture() != null) ? mActivity.getScreenCapture().getOverlayState() : 0;
	}

	/**
	 * Any exception becomes 0, so a failure looks the same as a 0 result from GetURLToFile.
	 */
	public int JAVA_ServerGetURLToFile(String url, String filename, int connectTimeoutSeconds, int readTimeoutSeconds) {
		int retval = 0;
		try {
			retval = mActivity.getServer().GetURLToFile(url, filename, connectTimeoutSeconds, readTimeoutSeconds);
		} catch( Exception e) {
		}
		return retval;
	}

	/**
	 * There is no catch here, so exceptions from GetURLToBuffer reach the caller.
	 */
	public int JAVA_ServerGetURLToBuffer(String url, byte[] output, int maxBufferSize, int retries, int connectTimeoutSeconds, int readTimeoutSeconds )
	{
		return mActivity.getServer().GetURLToBuffer(url, output, maxBufferSize, retries, connectTimeoutSeconds, readTimeoutSeconds);
	}

	/**
	 * Any exception becomes a null result.
	 */
	public byte[] JAVA_ServerPostMessage(String command, byte[] message, int bufferSize, int contentType, int connectTimeoutSeconds, int readTimeoutSeconds ) {
		byte[] retval = null;
		try {
			retval = mActivity.getServer().PostMessage(command, message, bufferSize, contentType, connectTimeoutSeconds, readTimeoutSeconds);
		} catch( Exception e) {
		}
		return retval;
	}

	/**
	 * The post runs on a new thread so the caller does not block, and its result is discarded. It
	 * posts with content type 1, octet-stream.
	 */
	public void JAVA_ServerPostQuickMessage(final String command, final byte[] message, final int maxSize, final int timeoutConnect, final int timeoutReadWrite) {
		// Each call starts its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JAVA_ServerPostMessage(command, message, maxSize, 1, timeoutConnect, timeoutReadWrite);
			}
		}).start();
	}

	//Others
	public void JAVA_RecordLog(String category, int e, String value, int paramInt0) {
	}

	/**
	 * Builds name(code), for example 1.2.3(45). If a lookup fails, that part keeps its default, so
	 * both failing gives null(0).
	 */
	public String JAVA_GetApp_VerName()
	{

		int versionCode = 0;
		String versionName = null;
		try {
			versionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName+"("+versionCode+")";
	}

	public String JAVA_GetCompanyPlat_ID() {
		return null;
	}

	public String JAVA_GetChannelPlatform_ID()
	{
		return "DEBUG";
	}

	/**
	 * The id becomes the user id attached to crash reports sent by the crash-report library.
	 */
	public void JAVA_SetNativeRoleId(String id) {
		System.out.println("JAVA_SetNativeRoleId id="+ id);
        CrashReport.setUserId(id);
	}

	public int JAVA_IsPlayingVideo() {
		return (mActivity.getAVPlayerViewController().getUrl().isEmpty()) ? 0 : 1;
	}

	public void JAVA_GameExit() {
		mActivity.finish();
	}

    /**
     * The read runs on the UI thread. Called from the UI thread, runOnUiThread runs it at once and
     * the new text is returned; from another thread it is queued, and this call returns the text
     * cached by an earlier read. Only non-empty text replaces the cache, and the clipboard is then
     * emptied, so each clip is read once.
     */
    public String JAVA_GetClipboardText() {
		mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
                        if(clipboard.hasPrimaryClip()){
							ClipData primaryClip = clipboard.getPrimaryClip();
							if( primaryClip != null && primaryClip.getItemCount()>0){
								CharSequence cs = primaryClip.getItemAt(0).getText();
								System.out.println("GetClipboardText CharSequence");
								if(cs != null && cs.toString() != null && !cs.toString().isEmpty() ) {
									clipTextStr = cs.toString();
								}
							}
							clipboard.setPrimaryClip(ClipData.newPlainText(null,""));
						}
                    }
                }
        );

		return clipTextStr;
	}

	/**
	 * Drops the cached clipboard text, so the next read returns null unless new text is found.
	 */
	public void JAVA_CleanClipboardText(){
		if(!TextUtils.isEmpty(clipTextStr)){
			clipTextStr = null;
		}
	}

	/**
	 * Finish message for screen recording, set by JAVA_SetAndroidTranslation; null until then.
	 */
	private String videoRecoderFinishString;
	private int mCount = 0;
	/**
	 * Clipboard cache, written on the UI thread and returned by JAVA_GetClipboardText.
	 */
	private String clipTextStr = null;
}
