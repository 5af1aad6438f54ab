/*
 * Shows two alert dialogs from any Context. One asks the user to log in again; on confirm it
 * clears the saved login data through PublicUtils and opens LoginActivity. The other shows an
 * error for the live room. Both return without showing anything when the context is null or is a
 * finishing Activity.
 */
package com.coder.kzxt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.coder.kzxt.activity.LoginActivity;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 公用提示框
 */
public class DialogUtil {

	/**
	 * 登录失效（2001/2004）：提示重新登录，确定后清除本地登录信息并打开登录页
	 */
	public static void restartLogin(final Context context) {
		// Showing a dialog on a finishing Activity can fail because its window is going away, so
		// that case returns early.
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.dialog_livelesson_prompt));
		builder.setMessage(context.getResources().getString(R.string.repeat_login));
		// Neither the back key nor, below, an outside touch can close it, so the user has to
		// choose a button.
		builder.setCancelable(false);
		builder.setPositiveButton(context.getResources().getString(R.string.password_dialog_ensure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The stored login is cleared before LoginActivity starts.
						new PublicUtils(context).clearUserInfo();
						Intent intent = new Intent(context, LoginActivity.class);
						// Starting an Activity from a non-Activity context needs
						// FLAG_ACTIVITY_NEW_TASK; an Activity context does not.
						if (!(context instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(intent);
					}
				});
		builder.setNegativeButton(context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog; the login data is kept.
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 直播间返回错误（6013/6014：聊天账号未登录或登录失效）时的提示
	 */
	public static void showErrDialog(Context context) {
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.dialog_livelesson_prompt));
		builder.setMessage("进入直播间失败，聊天账号未登录或已失效，请重新登录后再试");
		builder.setPositiveButton(context.getResources().getString(R.string.password_dialog_ensure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		// Unlike restartLogin, cancelability is left at the builder's and dialog's defaults.
		dialog.show();
	}
}
