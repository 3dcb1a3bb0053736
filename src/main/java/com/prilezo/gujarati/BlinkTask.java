/*
 * Performs one blink step on the activity's blinkView: it applies the current blinkVisible state,
 * then inverts it, so successive runs alternate shown and hidden.
 */
package com.prilezo.gujarati;

import android.view.View;

final class BlinkTask implements Runnable
{
    final Audio59849 activity;

    BlinkTask(final Audio59849 startActivity)
    {
        this.activity = startActivity;
    }

    @Override
    public void run()
    {
        // With no view, nothing happens and the flag keeps its value.
        if (this.activity.blinkView != null)
        {
            if (this.activity.blinkVisible)
            {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            }
            else
            {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }

            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
