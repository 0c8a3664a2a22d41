/*
 * Lets the game collect text from the soft keyboard through an invisible edit field placed over
 * the activity's content. open() marks the keyboard as open and posts SoftKeyboardRunnable to the
 * UI thread, which creates and configures the field, adds it to the content view and forces the
 * keyboard up. The game then polls read(), which passes the current text to the Callback and
 * returns the open flag. close(), or a finishing editor action, saves the trimmed text in
 * lastTxtResult, removes the field, clears KeyboardOpen and restores immersive mode. maintxt,
 * lastTxtResult and KeyboardOpen are shared between the caller's thread and the UI thread.
 */
package com.solneren.android.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicIntegerArray;

public class PDSoftKeyboard {
    /**
     * Single slot that holds 1 while the keyboard is open and 0 once it has been closed. It is
     * atomic because open() sets it on the caller's thread, the UI thread clears it, and read()
     * reports it to the poller.
     */
    public AtomicIntegerArray KeyboardOpen = new AtomicIntegerArray(1);
    private static final String TAG = "#PDSoftKeyboard";
    private PDMainActivity mActivity;
    AppCompatEditText maintxt;
    /**
     * Holds the trimmed text captured when the field is removed, so getTextValue() still has a
     * result after maintxt has become null.
     */
    private String lastTxtResult = "";
    private final boolean useOSTextInput = false;
    private int mMaxlen;

    private AppCompatEditText mDockedText;
    /**
     * Height in pixels of the docked strip; the same value is subtracted from the bottom of the
     * visible frame to place the strip.
     */
    private int mDockedHeight = 70;
    private Callback mCallback;

    public interface Callback {
        void keyboardReadout(String s);
    }

    public void onPause(){
    }

    public void onResume(){
    }

    /**
     * The flag is set here, before the UI runnable runs, so a read() issued straight after open()
     * already returns 1.
     */
    public void open(final String initText, int maxLen, int col, int align, int inputType, int size, int docked) {
        mMaxlen = maxLen;
        this.KeyboardOpen.set(0, 1);

        mActivity.runOnUiThread(new SoftKeyboardRunnable(mActivity, initText, mMaxlen, this.KeyboardOpen, col, align, inputType, size, docked));
    }

    /**
     * Gives the poller both the text, through the callback, and the open flag as the return value.
     * mDockedText is checked again inside the posted runnable because close() may clear it before
     * the runnable runs.
     */
    public int read() {
        final String outp = getTextValue();

        mCallback.keyboardReadout(outp);

        if (mDockedText != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDockedText != null) {
                        mDockedText.setText(outp);
                    }
                }
            });
        }

        return this.KeyboardOpen.get(0);
    }

    public void close() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (maintxt != null) {
                    lastTxtResult = maintxt.getText().toString().trim();
                    IBinder token = maintxt.getWindowToken();
                    InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(token, 0);
                    ViewGroup par = (ViewGroup) (maintxt.getParent());
                    if (par != null) par.removeView(maintxt);
                }
                maintxt = null;
                if (mDockedText != null) {
                    ViewGroup par = (ViewGroup) mDockedText.getParent();
                    if (par != null) par.removeView(mDockedText);
                }
                mDockedText = null;
                KeyboardOpen.set(0, 0);

                goImmersive();
            }
        });
    }

    /**
     * Affects only an open field; when maintxt is null the text is dropped and lastTxtResult stays
     * unchanged.
     */
    public void setText(final String text) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (maintxt != null) {
                    maintxt.setText(text);
                }
            }
        });
    }

    /**
     * Runs on the UI thread. A new field is built only while maintxt is null, so calling open()
     * again while open just refocuses the field and shows the keyboard again, ignoring the new
     * initial text, length and type.
     */
    class SoftKeyboardRunnable implements Runnable {
        private String mInittext;
        private int mMaxlen;
        private InputMethodManager mMgr;
        private AtomicIntegerArray mOpenFlag;
        private int mSize;
        private int mAlignment;
        private int mType;
        private boolean mDocked;

        public SoftKeyboardRunnable(Activity activity, String text, int maxlen, AtomicIntegerArray flag, int col, int align, int type, int size, int docked) {
            mInittext = text;
            mMaxlen = maxlen;
            mMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mOpenFlag = flag;
            mSize = size;
            mAlignment = align;
            mType = type;
            mDocked = false;
        }

        @Override
        public void run() {
            // Clears the previous result so that getTextValue() cannot return text from an earlier
            // session.
            lastTxtResult = "";
            if (maintxt == null) {
                maintxt = new AppCompatEditText(mActivity);
                if (mDocked) {
                    mDockedText = new AppCompatEditText(mActivity);
                    mDockedText.setBackgroundColor(0xFFDDEEE1);
                    mDockedText.setTextColor(0xFF252525);
                    mDockedText.setText("");
                    DisplayMetrics dm = new DisplayMetrics();
                    mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(dm.widthPixels, mDockedHeight);
                    mActivity.addContentView(mDockedText, par);

                    // On every layout pass the strip is placed just above the bottom of the
                    // visible frame, so it follows the keyboard as the keyboard resizes the frame.
                    // For example, a frame bottom of 1200 puts the strip at y = 1130.
                    mActivity.getWindow().getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (mDockedText != null) {
                                        Rect r = new Rect();
                                        mActivity.getWindow().getDecorView().getRootView().getWindowVisibleDisplayFrame(r);
                                        mDockedText.setY(r.bottom - mDockedHeight);
                                        mDockedText.postInvalidate();
                                    }
                                }
                            });
                }
                // The field only receives IME input: its background and text are transparent, it
                // shows no cursor and it sits at y = -1000, above the screen.
                maintxt.setBackgroundColor(Color.TRANSPARENT);

                maintxt.setCursorVisible(false);
                maintxt.setTextColor(Color.TRANSPARENT);
                maintxt.setX(0);
                maintxt.setY(-1000);
                mOpenFlag.set(0, 1);
                // The length filter is installed before setText, so the initial text is capped at
                // mMaxlen characters as well.
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(mMaxlen);
                maintxt.setFilters(fArray);
                maintxt.setText(mInittext);
                // With the no-extract and no-fullscreen flags, the IME cannot replace the game
                // view with its own full-screen editor in landscape.
                maintxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);

                // Maps the type codes: 0 is plain text, 1 is an email address and 2 is a phone
                // number. Any other value leaves the field's default input type.
                switch (mType) {
                    case 0:
                        maintxt.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case 1:
                        maintxt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                        break;
                    case 2:
                        maintxt.setInputType(InputType.TYPE_CLASS_PHONE);
                        break;
                    default:
                        break;
                }

                maintxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done and Next notify the native side. If getKeyboardExitOnReturn()
                        // returns 0, the event is consumed and the keyboard stays open.
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                            mActivity.getNativeMethods().keyboardReturn();
                            int exitOnReturn = mActivity.getNativeMethods().getKeyboardExitOnReturn();
                            if (exitOnReturn == 0)
                                return true;
                        }

                        // IME_NULL never closes the field. Any other action closes it in the same
                        // order as close(): save the trimmed text, hide the keyboard, remove the
                        // view and clear the flag.
                        if (actionId != EditorInfo.IME_NULL) {
                            if (maintxt != null) {
                                lastTxtResult = maintxt.getText().toString().trim();
                                IBinder token = maintxt.getWindowToken();
                                mMgr.hideSoftInputFromWindow(token, 0);
                                ViewGroup par = (ViewGroup) (maintxt.getParent());
                                par.removeView(maintxt);
                                mOpenFlag.set(0, 0);

                                goImmersive();
                            }
                            // Nulling maintxt makes the next open() build a fresh field. Returning
                            // false leaves the action to the default handling.
                            if (maintxt != null) {
                                maintxt.clearFocus();
                                maintxt = null;
                            }
                        }
                        return false;
                    }
                });

                ViewGroup.LayoutParams par = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mActivity.addContentView(maintxt, par);
            }
            // Runs on every open, including when the field already exists, so the keyboard is
            // shown again each time.
            maintxt.requestFocus();
            mMgr.showSoftInput(maintxt, InputMethodManager.SHOW_FORCED);
        }
    }

    private void goImmersive() {
        mActivity.goImmersive();
    }

    /**
     * While the field exists, this returns its live text untrimmed; otherwise it returns the last
     * trimmed result. For example, " abc " reads as " abc " while open and as "abc" after closing.
     */
    public String getTextValue() {
        String out = lastTxtResult;
        // A local copy, since close() on the UI thread may drop the field while a caller polls.
        AppCompatEditText txt = maintxt;
        if (txt != null) {
            Editable e = txt.getText();
            if (e != null) {
                out = e.toString();
            }
        }
        return out;
    }

    public PDSoftKeyboard(PDMainActivity mainActivity, Callback callback) {
        super();
        mActivity = mainActivity;
        mCallback = callback;

        mActivity.getWindow().getDecorView();
    }

    /**
     * Only posts to the UI thread; the runnable does nothing while no field exists.
     */
    public void SetEditTextPosition(final float sxp, final float syp, final float swidth, final float sheight) {
        mActivity.runOnUiThread(new SetEditTextPositionRunnable(this, sxp, syp, swidth, sheight));
    }

    private native void keyboardResult(String t);
}
