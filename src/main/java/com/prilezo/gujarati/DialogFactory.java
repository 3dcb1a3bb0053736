/*
 * Static helpers usable from any Activity; createDialog builds a new AlertDialog on every call,
 * and prepareDialog is the matching per-show hook.
 */
package com.prilezo.gujarati;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Dialog 0 of every screen, the About dialog that the common "About" menu item shows.
 */
public final class DialogFactory
{
   public static Dialog createDialog(final Activity activity)
   {
      // The app name fills the format argument of about_text; the OK button has a null listener,
      // so clicking it only closes the dialog.
      return new AlertDialog.Builder(activity)
               .setTitle(R.string.about_title)
               .setMessage(activity.getString(R.string.about_text, activity.getString(R.string.app_name)))
               .setPositiveButton(android.R.string.ok, null)
               .create();
   }

   /**
    * The About text is the same at every show, so there is nothing to fill in.
    */
   public static void prepareDialog(final Dialog dialog)
   {
   }
}
