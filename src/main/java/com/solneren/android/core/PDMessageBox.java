/*
 * Shows one alert dialog at a time with one or two buttons and turns whatever closes it into one
 * integer result for the Callback given at construction: 1 for the positive side and 2 for the
 * negative side. show() sets boxActive and posts a MessageBoxRunnable to the activity's UI thread.
 * The runnable builds and shows the dialog, and its dismiss listener clears boxActive so the next
 * show() can open a box. Each runnable keeps its own reported flag, so a click or back key plus
 * the dismiss that follows it gives one callback per box.
 */
package com.solneren.android.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class PDMessageBox {
    private final String TAG = "#PDMessageBox";

    /**
     * Gets 1 for the positive button, or for a dismiss of a box with no negative label. Gets 2 for
     * the negative button, the back key, or a dismiss of a box whose negative label is non-empty.
     */
    public interface Callback
    {
        void messageResult(int clickedButton);
    }

    private Callback mCallback;

    private PDMainActivity mActivity;

    /**
     * True from show() until the dialog's dismiss listener runs; while it is set, further show()
     * calls are dropped rather than queued, and their callback never fires.
     */
    private boolean boxActive = false;
    public PDMessageBox(PDMainActivity activity, Callback someCallback)
    {
        mActivity = activity;
        mCallback = someCallback;
    }

    public void show(String title, String message, String positiveButton, String negativeButton)
    {
        if(!boxActive)
        {
            boxActive = true;
            // The dialog is built on the UI thread, so show() may be called from any thread; the
            // activity serves as the dialog's Context.
            mActivity.runOnUiThread(new MessageBoxRunnable(mActivity, title, message, positiveButton, negativeButton, mCallback));
        }

    }

    private void goImmersive()
    {
        mActivity.goImmersive();
    }

    class MessageBoxRunnable implements Runnable
    {
        private Context context;
        private String title;
        private String body;
        private String positiveButton;
        private String negativeButton;
        final Callback callback;
        /**
         * Per-box flag set by the first report(); it is never reset, so a runnable reports at most
         * once.
         */
        private boolean reported = false;
        public MessageBoxRunnable(Context aContext, String someTitle, String aBody, String aPositiveButton, String aNegativeButton, Callback someCallback)
        {
            this.context = aContext;
            this.title = someTitle;
            this.body = aBody;
            this.positiveButton = aPositiveButton;
            this.negativeButton = aNegativeButton;
            this.callback = someCallback;
        }

        public void run()
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);

            alertDialogBuilder.setTitle(this.title);
            alertDialogBuilder.setMessage(body);

            // Now let's label the buttons
            alertDialogBuilder.setPositiveButton(this.positiveButton,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    report(1);
                }
            });

            // Dismiss runs after every close, including right after a button click; report()
            // passes on only the first result, so the box reports once.
            alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    boxActive = false;

                    // With a non-empty negative label, a plain dismiss such as a touch outside
                    // counts as the negative answer. Otherwise 1 is passed on, which is ignored
                    // when the positive click has already reported.
                    if(negativeButton != null && negativeButton.length() != 0)
                    {
                        report(2);
                    }
                    else {
                        report(1);
                    }
                }
            });

            // A null label adds no negative button, but an empty non-null label still adds one.
            if(negativeButton != null)
            {
                alertDialogBuilder.setNegativeButton(this.negativeButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        report(2);
                    }
                });
            }

            // Without a negative answer the box can't be closed by back or by a touch outside, so
            // only the positive button closes it.
            if(negativeButton == null || negativeButton.length() == 0)
            {
                alertDialogBuilder.setCancelable(false);
            }
            else
            {
                // The back key cancels the dialog
                alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event)
                    {
                        boolean retValue = false;

                        // The back key reports 2 and cancels the dialog, whose dismiss listener
                        // frees the box; returning true consumes the key.
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                                if (negativeButton != null && negativeButton.length() > 0)
                                {
                                    report(2);
                                    dlg.cancel();
                                    retValue = true;
                                } else
                                    retValue = false;
                        }

                        return retValue;
                    }
                });

            }
                // Now let's create and show the dialog...
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
        }

        /**
         * Only the first result of a box reaches the callback. The activity is put back into
         * immersive mode before the callback runs, since a dialog can bring the system bars back.
         */
        private void report(int clickedButton)
        {
            if (reported) return;
            reported = true;
            goImmersive();
            this.callback.messageResult(clickedButton);
        }

    }
}
