/*
 * Stores and reads the user's ad-consent choice and an EEA flag in two private SharedPreferences
 * files, and shows the dialogs that set that choice. showConsentDialog appears only while no
 * acceptance is stored. Either of its buttons stores a consent type, runs the caller's Runnable,
 * then dismisses the dialog, while cancelling stores NOT_ACCEPTED and finishes the calling
 * activity. showWithdrawConsentDialog resets the choice to NOT_ACCEPTED and relaunches
 * GalleryActivity.
 */
package com.zentenia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.christmas.puzzle.kids.R;

import puzzles.bestphotoapps.GalleryActivity;

public class Consent {

	/**
	 * The three stored consent states; ONLY_NPA is what the decline link stores, so declining
	 * still counts as an answer and keeps the consent dialog from reappearing.
	 */
	public static final int CONSENT_TYPE_NOT_ACCEPTED = 0;
	public static final int CONSENT_TYPE_ACCEPTED = 1;
	public static final int CONSENT_TYPE_ACCEPTED_ONLY_NPA = 2;

	/**
	 * Returns NOT_ACCEPTED when nothing has been stored yet, for example on first launch, and that
	 * default is what makes showConsentDialog appear.
	 */
	public static final int getConsentType(Context activity) {
		SharedPreferences sp = activity.getSharedPreferences("consent", Context.MODE_PRIVATE);
		return sp.getInt("consent_type", CONSENT_TYPE_NOT_ACCEPTED);
	}

	/**
	 * Stores one of the three CONSENT_TYPE values. commit() writes synchronously, so the value is
	 * on disk before the next step runs.
	 */
	public static final void setConsentType(Context activity, int consentType) {
		SharedPreferences sp = activity.getSharedPreferences("consent", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("consent_type", consentType);
		edit.commit();
	}

	/**
	 * Kept in its own preferences file, separate from the consent type; with no stored value it
	 * reports true.
	 */
	public static final boolean isConsentEEA(Context activity) {
		SharedPreferences sp = activity.getSharedPreferences("consent_eea", Context.MODE_PRIVATE);
		return sp.getBoolean("consent_eea", true);
	}

	public static final void setConsentEEA(Context activity, boolean eea) {
		SharedPreferences sp = activity.getSharedPreferences("consent_eea", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("consent_eea", eea);
		edit.commit();
	}

	public static void showConsentDialog(final Activity activity, final Runnable askPermissionRunnable) {
		int consentType = getConsentType(activity);
		// Any stored value other than ACCEPTED or ONLY_NPA, including the default 0, shows the
		// dialog; otherwise the method returns without running askPermissionRunnable.
		if (consentType != Consent.CONSENT_TYPE_ACCEPTED && consentType != Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA) {
			final Dialog dialog = new Dialog(activity);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.consent_bg);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Touching outside cannot close the dialog, so the only ways out are the two buttons
			// or cancelling, for example with the back key.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.consent_dialog);
			TextView consent = dialog.findViewById(R.id.tvConsent);
			consent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(activity.getString(R.string.privacy_policy_url))));
				}
			});
			dialog.findViewById(R.id.btnConsentYes).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The choice is committed before the Runnable runs, so code started by it
					// already reads the new consent type.
					Consent.setConsentType(activity, Consent.CONSENT_TYPE_ACCEPTED);
					askPermissionRunnable.run();
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.tvConsentNo).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Consent.setConsentType(activity, Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA);
					askPermissionRunnable.run();
					dialog.dismiss();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Cancelling leaves the stored type at NOT_ACCEPTED and closes the host
					// activity, so the dialog is shown again on the next call.
					Consent.setConsentType(activity, Consent.CONSENT_TYPE_NOT_ACCEPTED);
					activity.finish();
				}
			});
			dialog.show();
		}
	}

	public static void showWithdrawConsentDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.consent_bg);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.consent_dialog2);
		dialog.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resetting to NOT_ACCEPTED before GalleryActivity starts means getConsentType
				// reports the first-launch state from then on.
				Consent.setConsentType(activity, Consent.CONSENT_TYPE_NOT_ACCEPTED);
				activity.startActivity(new Intent(activity, GalleryActivity.class));
				activity.finish();
			}
		});
		dialog.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
