/*
 * Supplies the SMS-based register and forgotten-password actions that Xs8_LoginParent declares as
 * reg and forgetPass. Both show a confirm dialog, and the positive button opens the SMS composer
 * addressed to a fixed number with a body from AppConfig. Nothing is sent until the user sends it
 * in the SMS app.
 */
package cn.xs8.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.xs8.app.global.AppConfig;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;

import com.ixlavio.app.single.R;

public class Xs8_LoginActivity extends Xs8_LoginParent {
	@Override
	protected void reg() {
		// Registration needs a device with a phone radio and a SIM. PHONE_TYPE_NONE stops at once
		// and SIM_STATE_ABSENT is rejected, while any other SIM state, including locked or
		// unknown, goes on to the dialog.
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int state = telMgr.getPhoneType();
		if (state != TelephonyManager.PHONE_TYPE_NONE) {// 可以发短信
			// state is reused from here on to hold the SIM state instead of the phone type.
			state = telMgr.getSimState();
			if (state == TelephonyManager.SIM_STATE_ABSENT) {
				ToastUtil.showToast(getBaseContext(), "请插入SIM卡", Toast.LENGTH_SHORT);
			} else {
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setTitle(getString(R.string.text_tips));
				builder.setMessage("确认注册？");
				builder.setPositiveButton("注册",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_SENDTO with an smsto: URI only opens a composer, with the
								// sms_body extra prefilled.
								Uri smsToUri = Uri.parse("smsto:12114");
								Intent sendIntent = new Intent(
										Intent.ACTION_SENDTO, smsToUri);
								sendIntent.putExtra("sms_body",
										AppConfig.getStringReg());
								startActivity(sendIntent);
								ActivityAnimation
										.defaultAnimation(Xs8_LoginActivity.this);
							}
						});
				// Cancel does nothing else; the dialog dismisses itself.
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.show();
			}

		} else {
			ToastUtil.showToast(getBaseContext(), "您所用的设备不能短信注册！", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void forgetPass() {
		// Unlike reg, this does not check for a phone radio or SIM, and it plays no transition
		// animation after startActivity.
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.text_tips));
		builder.setMessage(getString(R.string.login_forgetpass_msg));
		builder.setPositiveButton("发送短信",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri smsToUri = Uri.parse("smsto:12114");
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);
						sendIntent.putExtra("sms_body",
								AppConfig.getStringFindPassword());
						startActivity(sendIntent);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}
}
