/*
 * Shows an about screen with the app's version and three actions. On creation it binds the views
 * and sets the version label. It also makes sure a square logo PNG exists under
 * FilePathManager.sRootDirectoryPath, decoding a bundled mipmap and saving it there if the file is
 * absent. Clicks go back to the index fragment through the listener passed to setIMainOpListener,
 * open a reused share dialog, or ask RadioApiClient whether a newer build exists and then show
 * either the update dialog or a toast. The listener must be set before back is tapped.
 */
package com.solmedex.rrcc.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.omsdk.interfaces.IMainOpListener;
import com.solmedex.omsdk.interfaces.IMenuFragment;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.UpdateInfoBean;
import com.solmedex.rrcc.utils.AppUpdater;
import com.solmedex.rrcc.views.dialog.ShareAppDialog;

import java.io.File;

public class AboutFragment extends Fragment implements IMenuFragment {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.btn_check_new)
    TextView btnCheckNew;
    @BindView(R.id.btn_chare)
    TextView btnChare;
    private IMainOpListener listener;
    /**
     * Created on the first share tap and reused on later taps, so only one dialog instance exists
     * per fragment.
     */
    private ShareAppDialog shareDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_about, container, false);
        // Binding has to happen before setupVersionInfo, which writes into tvVersion.
        ButterKnife.bind(this, v);
        setupVersionInfo();
        return v;
    }

    private void setupVersionInfo() {
        tvVersion.setText("版本：" + AppUpdater.getVersionName(getContext()));
        // The logo is written only when the file is missing, so later visits skip the decode and
        // save.
        String localFilename = FilePathManager.sRootDirectoryPath + File.separator + "onemovi_logo_square.png";
        File file = new File(localFilename);
        if (!file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.onemovi_logo);
            PictureUtil.saveBitmap(localFilename, bitmap);
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_chare, R.id.btn_check_new})
    void setOnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                listener.changeFragment(IMainOpListener.FragementType.index);
                break;

            case R.id.btn_chare:
                if (shareDialog == null) {
                    shareDialog = new ShareAppDialog(getContext());
                }
                shareDialog.show();
                break;

            case R.id.btn_check_new:
                final int versionCode = AppUpdater.getVersionCode(getContext());

                // Sends the app key "rrcc" and the local version code. The result can arrive after
                // the user has left this screen.
                RadioApiClient.getInstance().checkAppUpdate("rrcc", versionCode, new NetTaskCallBack() {
                    @Override
                    public void onPre() {

                    }

                    @Override
                    public void onDone(Object res, Throwable exception) {
                        // Once the fragment is detached, getActivity and getContext give null, so
                        // the result is dropped instead of showing a dialog or toast.
                        if (!AboutFragment.this.isAdded()) {
                            return;
                        }
                        if (exception == null) {
                            UpdateInfoBean bean = (UpdateInfoBean) res;
                            // The server's bulid_no string is parsed as an int and compared
                            // strictly. For example, local 12 against "13" opens the update
                            // dialog, while "12" or "11" shows the up-to-date toast.
                            if (versionCode < Integer.valueOf(bean.data.bulid_no)) {
                                AppUpdater.getInstance().showUpdateDialog(AboutFragment.this.getActivity(), bean.data);
                            } else {
                                Toast.makeText(AboutFragment.this.getContext(), "已是最新版", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AboutFragment.this.getContext(), "检查更新失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            default:

        }
    }

    @Override
    public void setIMainOpListener(IMainOpListener listener) {
        // Stored for the back action, which calls changeFragment on it.
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
