/*
 * Moves and resizes PDSoftKeyboard's hidden edit field on the UI thread, as posted by
 * SetEditTextPosition().
 */
package com.solneren.android.core;

class SetEditTextPositionRunnable
        implements Runnable
{

    public void run()
    {
        // Skipped while no field is open. The sizes are truncated to whole pixels, so a width of
        // 99.7 becomes 99.
        if(owner.maintxt != null)
        {
            owner.maintxt.setX(sxp);
            owner.maintxt.setY(syp);
            owner.maintxt.setWidth((int)swidth);
            owner.maintxt.setHeight((int)sheight);
        }
    }

    final PDSoftKeyboard owner;
    final float sxp;
    final float syp;
    final float swidth;
    final float sheight;

    SetEditTextPositionRunnable(PDSoftKeyboard owner, float sxp, float syp, float swidth, float sheight)
    {
        this.owner = owner;
        this.sxp = sxp;
        this.syp = syp;
        this.swidth = swidth;
        this.sheight = sheight;
    }
}
