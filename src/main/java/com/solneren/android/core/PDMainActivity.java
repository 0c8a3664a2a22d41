/*
 * Runs the game shell. onCreate builds each helper part around the native engine in order, then
 * each lifecycle callback forwards to the engine through PDNativeMethods and to the parts that
 * need it. The static mSelf lets other code reach the running activity. A reboot goes through
 * finish, which carries eight engine persistents to PDReboot in extras. The relaunched activity
 * reads them back through setPersistents and getGameRestarted.
 */
package com.solneren.android.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.solneren.android.thirdparty.PDFacebook;

import org.json.JSONObject;

/**
 * The launcher activity: builds the shell's parts around the native engine and forwards the
 * lifecycle, results, permissions and the back key to them.
 */
public class PDMainActivity extends PDPush implements PDWeb.Owner
{
    private static final String TAG = "#PDMainActivity";
    public static boolean DEBUG = false;
    /**
     * Null until onCreate runs; getPDMainActivity and isChromebook rely on it.
     */
    private static PDMainActivity mSelf = null;

    /**
     * Set by PDNativeMethods.Reboot just before finish(); finish() then starts PDReboot with the
     * engine's persistents.
     */
    public boolean RebootFlag = false;

    private PDNativeMethods mNativeMethods;
    private PDIdentity mIdentity;
    private PDPermissions mPermissions;
    private PDSurfaceView mSurfaceView;
    private HubViewGroup mHubViewGroup;
    private PDWebViewController mWebViewController;
    private PDEWin mEWin;
    private PDSplash mSplash;
    private PDServer mServer;
    private PDScreenCapture mScreenCapture;
    private BWAVPlayerViewController mAVPlayerViewController;
    private PDWeb mWeb;
    private WebView mWebView;
    /**
     * Null means the back key shows no toast.
     */
    private String mBackButtonPressedString = null;

    public static PDMainActivity getPDMainActivity() {
        return mSelf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the static accessor returns this activity from here on.
        mSelf = this;
        goImmersive();

        // Each part is built after the parts its constructor reads from this activity.
        mNativeMethods = new PDNativeMethods(this, Build.VERSION.SDK_INT);
        mIdentity = new PDIdentity(this);
        mPermissions = new PDPermissions(this);
        mSurfaceView = new PDSurfaceView(this);
        setContentView(mSurfaceView);
        mHubViewGroup = new HubViewGroup(this);
        addContentView(mHubViewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebViewController = new PDWebViewController(this, mHubViewGroup);
        mEWin = new PDEWin(this);
        mSplash = new PDSplash(this);
        mSplash.show();
        mServer = new PDServer(this);
        mScreenCapture = new PDScreenCapture(this);
        mAVPlayerViewController = new BWAVPlayerViewController(this);
        mWeb = new PDWeb(this, this);
        mNativeMethods.setFacebook(new PDFacebook());

        // Called only after all parts are built and the splash is shown.
        mNativeMethods.nativeOnCreate();
        onCreatePush(savedInstanceState);
        // A cold launch from a notification is queued as LAUNCH, while onNewIntent queues later
        // taps as BACKGROUND.
        addRemoteNotif(getIntent(), PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_LAUNCH);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        addRemoteNotif(intent, PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_BACKGROUND);
    }

    /**
     * A tap on a posted notification opens the game with its extras; they are queued for the
     * engine's JAVA_GetRemoteNotif* reads.
     */
    private void addRemoteNotif(Intent intent, PUSHNOTIFICATIONACTION action) {
        // Only intents carrying NotificationJobId count. When absent, the gift context reads as 0
        // and the source and target as null.
        if (intent != null && intent.hasExtra("NotificationJobId")) {
            PDPushMessageReceivingService.AddRemoteNotif(intent.getIntExtra("NotificationJobId", 0),
                    intent.getStringExtra("NotificationSource"), intent.getStringExtra("NotificationTarget"),
                    intent.getIntExtra("NotificationGiftContext", 0), action);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mNativeMethods.nativeOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNativeMethods.nativeOnResume();
        // Both the engine's native hook and the Java side of PDNativeMethods are resumed, native
        // first; onPause keeps the same order.
        mNativeMethods.onResume();
        mSurfaceView.onResume();
        onResumePush();
        mScreenCapture.onResume();
        // Immersive flags are applied again on each resume, not only once at creation.
        goImmersive();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNativeMethods.nativeOnPause();
        mNativeMethods.onPause();
        mSurfaceView.onPause();
        mAVPlayerViewController.OnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mNativeMethods.nativeOnStop();
        onStopPush();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mNativeMethods.nativeOnRestart();
        onRestartPush();
    }

    @Override
    protected void onDestroy() {
        // The engine is told of destruction, with the screen density, before super.onDestroy tears
        // the activity down.
        mNativeMethods.nativeOnDestroy(getResources().getDisplayMetrics().densityDpi);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mScreenCapture.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Screen-recorder permission results go to PDScreenCapture, which takes no request code;
        // every other code goes to PDPermissions.
        if (requestCode == PDScreenCapture.RECORDER_PERMISSION_REQUESTS) {
            mScreenCapture.onRequestPermissionsResult(permissions, grantResults);
        } else {
            mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The engine handles the back key; the activity only shows the translated hint, if one is set.
     */
    @Override
    public void onBackPressed() {
        // The engine gets the key, and super.onBackPressed is never called, so the default
        // handling does not finish the activity.
        mNativeMethods.JNIPressBackButton();
        if (mBackButtonPressedString != null) {
            Toast.makeText(this, mBackButtonPressedString, Toast.LENGTH_SHORT).show();
        }
    }

    public void setBackButtonPressedString(String str) {
        mBackButtonPressedString = str;
    }

    /**
     * With RebootFlag set, finishing relaunches the game through PDReboot, carrying the engine's
     * persistents 1 to 8.
     */
    @Override
    public void finish() {
        if (RebootFlag) {
            // Cleared first, so a later finish on this instance only closes it instead of
            // launching PDReboot again.
            RebootFlag = false;
            Intent i = new Intent(this, PDReboot.class);
            i.putExtra("mainActivityClass", getClass().getName());
            // Extras are 1-based while engine slots are 0-based: d = 1 stores slot 0 as
            // Persistent1, up to d = 8 for slot 7.
            for (int d = 1; d <= 8; d++) {
                i.putExtra("Persistent".concat(String.valueOf(d)), mNativeMethods.JNIGetPersistent(d - 1));
            }
            startActivity(i);
        }
        super.finish();
    }

    /**
     * Hands the persistents that PDReboot carried over back to the engine.
     */
    public void setPersistents() {
        Bundle xtras = getIntent().getExtras();
        // With no extras the loop does not run, and any slot whose key is absent keeps the
        // engine's value.
        for (int d = 1; xtras != null && d <= 8; d++) {
            if (xtras.containsKey("Persistent".concat(String.valueOf(d)))) {
                mNativeMethods.JNISetPersistent(d - 1, xtras.getFloat("Persistent".concat(String.valueOf(d))));
            }
        }
    }

    public int getGameRestarted() {
        // finish writes Persistent1 on each reboot, so its presence reads as a restart: 1,
        // otherwise 0.
        return getIntent().hasExtra("Persistent1") ? 1 : 0;
    }

    public String getLaunchUri() {
        Uri data = getIntent().getData();
        // Null when the launching intent had no data URI.
        return (data == null) ? null : data.toString();
    }

    public static boolean isChromebook() {
        // False before any activity has been created, since mSelf is still null.
        return mSelf != null && mSelf.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    public void goImmersive() {
        // Hides the status and navigation bars and lays content out behind them. Sticky immersive
        // lets a swipe show the bars for a while before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // Services this build does not include answer plainly: no Branch SDK, no push SDK, no ad SDK.
    public JSONObject getBranchParams() {
        return null;
    }

    public String getDeviceToken() {
        return null;
    }

    public int UnityAdsIsAdReady() {
        return 0;
    }

    public int UnityAdsIsAdFinished() {
        return 0;
    }

    public void UnityAdsStartAd(int placement) {
    }

    @Override
    public void setWebView(WebView webView) {
        // Stores the view handed over through PDWeb.Owner; getWebView returns null until this is
        // called.
        mWebView = webView;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    public PDNativeMethods getNativeMethods() { return mNativeMethods; }
    public PDIdentity getIdentity() { return mIdentity; }
    public PDPermissions getPermissions() { return mPermissions; }
    public PDSurfaceView getSurfaceView() { return mSurfaceView; }
    public PDWebViewController getWebViewController() { return mWebViewController; }
    public PDWeb getWebViewHandler() { return mWeb; }
    public PDEWin getEWin() { return mEWin; }
    public PDSplash getSplash() { return mSplash; }
    public PDServer getServer() { return mServer; }
    public PDScreenCapture getScreenCapture() { return mScreenCapture; }
    public BWAVPlayerViewController getAVPlayerViewController() { return mAVPlayerViewController; }
}
