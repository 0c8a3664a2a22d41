package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;

import com.baidu.platformsdk.PayOrderInfo;

/**
 * Stand-in for the Baidu game SDK's sign-in and billing service (not part of this build): only the
 * members that the channel plug-in calls. It keeps what it is given and answers each request
 * through the given IResponse or listener, with no network. Login answers "not logged in" and
 * payment answers "unpaid" unless a test's own call sets another result.
 */
public class BDGameSDK {
    public static final int NOT_LOGGED_IN = -10;
    public static final int UNPAID = -31;

    public static Application application;
    public static BDGameSDKSetting setting;
    public static PayOrderInfo lastOrder;
    public static IResponse<Void> sessionInvalidListener;
    public static IResponse<Void> accountChangeListener;
    public static OnGameExitListener gameExitListener;
    public static boolean floatViewShown;
    public static boolean announcementRequested;
    public static int resumed;
    public static int paused;

    private static int initResult = 0;
    private static int loginResult = NOT_LOGGED_IN;
    private static String loginUid;
    private static String loginToken;
    private static int payResult = UNPAID;

    /** For a test's own call: what the next inits answer (0, success, until set). */
    public static void setInitResult(int resultCode) {
        initResult = resultCode;
    }

    /** For a test's own call: what the next logins answer. */
    public static void setLoginResult(int resultCode, String uid, String token) {
        loginResult = resultCode;
        loginUid = uid;
        loginToken = token;
    }

    /** For a test's own call: what the next payments answer. */
    public static void setPayResult(int resultCode) {
        payResult = resultCode;
    }

    public static void initApplication(Application app) {
        application = app;
    }

    public static void init(Activity activity, BDGameSDKSetting sdkSetting, IResponse<Void> response) {
        setting = sdkSetting;
        response.onResponse(initResult, initResult == 0 ? "initialised" : "init failed", null);
    }

    public static void getAnnouncementInfo(Activity activity) {
        announcementRequested = true;
    }

    public static void login(Activity activity, IResponse<Void> response) {
        response.onResponse(loginResult, loginResult == 0 ? "logged in" : "not logged in", null);
    }

    public static String getLoginUid() {
        return loginResult == 0 ? loginUid : null;
    }

    public static String getLoginAccessToken() {
        return loginResult == 0 ? loginToken : null;
    }

    public static void showFloatView(Activity activity) {
        floatViewShown = true;
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        accountChangeListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void pay(Activity activity, PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        lastOrder = order;
        response.onResponse(payResult, payResult == 0 ? "paid" : "unpaid", order);
    }

    public static void logout() {
        floatViewShown = false;
    }

    public static void gameExit(Activity activity, OnGameExitListener listener) {
        gameExitListener = listener;
    }

    public static void onResume(Activity activity) {
        resumed++;
    }

    public static void onPause(Activity activity) {
        paused++;
    }
}
