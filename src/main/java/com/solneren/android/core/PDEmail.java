/*
 * Opens the user's mail app on a new message through a mailto SENDTO intent, with the recipient
 * also placed in EXTRA_EMAIL, plus subject and body.
 */
package com.solneren.android.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands an email to the user's mail app.
 */
public class PDEmail
{
	public static void send(Activity activity, String to, String subject, String message)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		activity.startActivity(intent);
	}
}
