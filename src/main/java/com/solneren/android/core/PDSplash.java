/*
 * Shows a full-screen splash layout over the activity's content and fades it out later. show()
 * inflates the "splash" layout, adds it as a content view and picks a logo drawable sized from the
 * shorter side of the screen. It touches views directly, so it runs on the UI thread. remove()
 * posts a 500 ms fade to the UI thread and detaches the view when the fade ends.
 */
package com.solneren.android.core;

import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class PDSplash {
    private static final String TAG = "PDSplash";
    private final float Duration = 3.0f;
    private PDMainActivity mActivity;
    /**
     * Volatile because remove() reads it on the calling thread, while the UI thread clears it once
     * the fade ends.
     */
    public volatile View mSplashView = null;

    PDSplash(PDMainActivity activity) {
        super();
        mActivity = activity;
    }

    public void show() {

        //Create Layout inflater
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity.getBaseContext());

        //Create the View and inflate it from our XML structure
        mSplashView = layoutInflater.inflate(mActivity.getResources().getIdentifier("splash", "layout", mActivity.getPackageName()), null);

        //Set the layout to be full screen and on top of everything
        ViewGroup.LayoutParams par = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mActivity.addContentView(mSplashView, par);

        //Pick the splash logo size from the shorter side of the screen
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // After this line, width holds the shorter side of the screen.
        if (width > height) width = height;
        ImageView imgView = mActivity.findViewById(mActivity.getResources().getIdentifier("splashlogo", "id", mActivity.getPackageName()));
        // Picks the first size above a third of the shorter side, capped at 640. A short side of
        // 1080 gives a third of 360: the loop passes 120, 160, 240 and 320, stops at 480, and uses
        // "splashlogo_480". A short side of 300 stays at 120.
        int dpimages[] = {120, 160, 240, 320, 480, 640};
        int i = 0;
        while (i < dpimages.length - 1 && dpimages[i] <= width / 3) {
            i++;
        }
        String logo = "splashlogo_" + dpimages[i];
        imgView.setImageResource(mActivity.getResources().getIdentifier(logo, "drawable", mActivity.getPackageName()));
        // Sets the size in pixels to the chosen entry and keeps a 121:160 ratio; for example, 480
        // gives a height of 363.
        imgView.getLayoutParams().width = dpimages[i];
        imgView.getLayoutParams().height = dpimages[i] * 121 / 160;
    }

    //Remove the splash screen
    public void remove() {
        // Does nothing when the splash was never shown or has already been removed.
        if (mSplashView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setDuration(500);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The check stops a second remove() from detaching a view that an
                            // earlier fade has already removed.
                            if (mSplashView != null) {
                                mSplashView.setVisibility(View.GONE);
                                ViewGroup parentViewGroup = (ViewGroup) mSplashView.getParent();
                                parentViewGroup.removeView(mSplashView);
                                mSplashView = null;
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (mSplashView != null) {
                        mSplashView.startAnimation(anim);
                    }
                }
            });
        }
    }
}
