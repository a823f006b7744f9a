/*
 * Stores the answer to the ad-personalisation question under a single preference key and pushes it
 * into MyApplication. init either restores the saved value at once or shows a dialog whose two
 * buttons both go through answer. On a first run nothing reaches setNPA until the user has
 * answered.
 */
package com.calviro.photofunnybaby.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.calviro.photofunnybaby.MyApplication;
import com.calviro.photofunnybaby.R;

/**
 * Asks once whether ads may be personalised, keeps the answer and hands it to MyApplication on
 * every start, so that ad requests carry npa=1 when the user refused.
 */
public class ConsentAd {
    private static final String KEY_NPA = "consent_npa";

    public void init(Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // contains is checked rather than the value, because a stored false (personalised ads
        // allowed) must be told apart from no answer yet; the default true is never used here.
        if (prefs.contains(KEY_NPA)) {
            MyApplication.getInstance().setNPA(prefs.getBoolean(KEY_NPA, true));
            return;
        }
        // Not cancellable, so the dialog closes only through one of its buttons and an answer is
        // always stored.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.consent_question)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes allows personalised ads, so npa is stored as false; No stores true.
                        answer(prefs, false);
                    }
                })
                .setNegativeButton(R.string.consent_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        answer(prefs, true);
                    }
                })
                .show();
    }

    private void answer(SharedPreferences prefs, boolean npa) {
        // apply writes to disk later, but the in-memory preferences already hold the value, so a
        // second init in the same process finds it.
        prefs.edit().putBoolean(KEY_NPA, npa).apply();
        MyApplication.getInstance().setNPA(npa);
    }
}
