/*
 * Shows the about screen: the title, the current version name from AppUpdater, and, if no copy
 * exists yet, a PNG of the launcher logo written into the app's root directory. One click handler
 * routes every button. The icon runs Bugly's Beta upgrade check, and back finishes with RESULT_OK.
 * Share shows a dialog that is created once and then reused. Check-new runs the server update
 * check; when notifications are disabled, a non-cancelable tips dialog first offers the
 * notification settings, and both of its buttons end in checkUpdate, so the check runs whichever
 * the user picks.
 */
package com.solmedex.rrcc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.tencent.bugly.beta.Beta;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.IntentUitl;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.UpdateInfoBean;
import com.solmedex.rrcc.utils.AppUpdater;
import com.solmedex.rrcc.views.dialog.ShareAppDialog;

import java.io.File;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@BindView(R.id.btn_chare)
	TextView btnChare;

	/**
	 * Created on the first share click; later clicks show the same instance.
	 */
	private ShareAppDialog shareDialog;
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.btn_check_new)
	TextView btnCheckNew;

	@BindView(R.id.tv_version)
	TextView tvVersion;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		tvTitle.setText(R.string.about_us);
		tvVersion.setText("当前版本V" + AppUpdater.getVersionName(this));
		// The logo is decoded and saved only when no file exists at this path, so repeat visits
		// skip the decode and the write.
		String outPath = FilePathManager.sRootDirectoryPath + File.separator + "onemovi_logo_square.png";
		if (!new File(outPath).exists()) {
			Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.onemovi_logo);
			PictureUtil.saveBitmap(outPath, mBitmap);
		}
	}

	@OnClick({R.id.btn_chare, R.id.btn_check_new, R.id.iv_about_icon, R.id.iv_menu})
	void setOnClick(View view) {
		switch (view.getId()) {
		case R.id.iv_about_icon:
			Beta.checkUpgrade();
			break;
		case R.id.iv_menu:
			// 返回按钮
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		case R.id.btn_check_new:
			// 检查更新
			TalkingDataConstants.onEvent(context, "设置", "关于我们页的检查更新按钮");

			boolean isNotificationEnabled = MPermissionsManager.isNotificationEnabled(this);
			LogUtil.d("is notification permission allowed:" + isNotificationEnabled);

			if (!isNotificationEnabled) {
				TipsDialog tipsDialog = new TipsDialog(this, "温馨提示", "通知权限已被关闭，请您打开通知权限", new TipsDialog.TipsDialogListener() {
					@Override
					public void onConfirm() {
						try {
							startActivity(IntentUitl.getNotificationIntent(AboutActivity.this));
						} catch (Exception e) {
							ToastUtils.showShortToast(AboutActivity.this, "打开失败，请手动在设置中打开通知权限");
						} finally {
							// Sits in finally so the update check still runs when the settings
							// intent cannot be started and the failure toast is shown instead.
							checkUpdate();
						}

					}

					@Override
					public void onCancel() {
						checkUpdate();
					}
				});
				tipsDialog.show();
				tipsDialog.setCancelable(false);
				break;
			} else {
				checkUpdate();
			}
			break;
		case R.id.btn_chare:
			// 分享
			if (shareDialog == null) {
				shareDialog = new ShareAppDialog(this);
			}
			shareDialog.show();
			break;
		}
	}

	private void checkUpdate() {
		final int versionCode = AppUpdater.getVersionCode(this);
		// On success the callback casts o to UpdateInfoBean without a type check; any non-null
		// throwable takes the failure toast instead.
		RadioApiClient.getInstance().checkAppUpdate("rrcc", versionCode, new NetTaskCallBack() {
			@Override
			public void onDone(Object o, Throwable throwable) {
				if (throwable == null) {
					UpdateInfoBean u = (UpdateInfoBean) o;
					// bulid_no arrives as a string and is parsed here. For example, installed code
					// 12 against "13" gives 12 < 13 and opens the update dialog, while "12" or
					// lower shows the up-to-date toast. A non-numeric value throws
					// NumberFormatException.
					if (versionCode < Integer.valueOf(u.data.bulid_no)) {
						AppUpdater.getInstance().showUpdateDialog(AboutActivity.this, u.data);
					} else {
						Toast.makeText(AboutActivity.this, "已是最新版", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AboutActivity.this, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPre() {

			}
		});

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}
}
