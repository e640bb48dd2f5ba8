/*
 * Builds and shows AlertDialogs from resource ids: a yes/no confirmation that cannot be cancelled,
 * an OK dialog whose Cancel button appears only when an OK listener is given, and a single-choice
 * list. The shorter showDialog overloads pass null listeners to the five-argument one.
 */
package com.solrivo.simple.factory.reset.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solrivo.simple.factory.reset.android.R;

public class DialogUtils {

	public static void showMsg(final Context context, int msg, DialogInterface.OnClickListener onOkListener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.popup_title_noti);
		alert.setMessage(msg);
		// Back presses and outside taps do not dismiss this dialog, so only Yes or No closes it;
		// No just dismisses because its listener is null.
		alert.setCancelable(false);
		alert.setNegativeButton(R.string.btn_name_no, null);
		alert.setPositiveButton(R.string.btn_name_yes, onOkListener);
		alert.show();
	}
	
	public static void showDialog(final Context context, int title, int msg) {
		showDialog(context, title, msg, null, null);
	}
	
	public static void showDialog(final Context context, int title, int msg, DialogInterface.OnClickListener onOkListener) {
		showDialog(context, title, msg, onOkListener, null);
	}

	public static void showDialog(final Context context, int title, int msg, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.btn_name_ok, onOkListener);

		// Without an OK listener the dialog is only informational, so only OK is shown.
		if(onOkListener != null) {
			builder.setNegativeButton(R.string.btn_name_cancel, onCancelListener);
		}

		builder.show();
	}

	/**
	 * Here msg becomes the title and resource is an array of choices. A checkedItem of -1
	 * preselects nothing, and tapping an item calls onOkListener without closing the dialog.
	 */
	public static void showDialog(final Context context, int resource, int msg, int checkedItem, DialogInterface.OnClickListener onOkListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(msg);
		builder.setSingleChoiceItems(resource, checkedItem, onOkListener);
		builder.setNegativeButton(R.string.btn_name_cancel, null);
		builder.show();
	}
}
