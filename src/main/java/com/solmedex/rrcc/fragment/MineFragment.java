/*
 * Builds the "My" tab: a header with login details read from the "community_config" preferences,
 * counts of stations, works and community items, and a daily sentence that opens a dialog when
 * tapped. The layout comes from the getLayoutId override, ButterKnife binds the view returned by
 * the superclass's onCreateView, and onDestroyView unbinds it. initViews creates a
 * MainDataPresenter, passing it this fragment, and asks it for the daily sentence. Every onResume
 * re-reads the login data and requests all three counts again. The overridden count and sentence
 * callbacks write the results into the bound views.
 */
package com.solmedex.rrcc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.DailySentence;
import com.solmedex.omsdk.modules.social.community.CLoginActivity;
import com.solmedex.omsdk.modules.social.community.CManageActivity;
import com.solmedex.omsdk.modules.social.community.CommunityUserInfoActivity;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.dialog.DailySentenceDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.ComplaintsReportActivity;
import com.solmedex.rrcc.activity.FeedbackActivity;
import com.solmedex.rrcc.activity.MyMovieActivity;
import com.solmedex.rrcc.activity.SettingActivity;
import com.solmedex.rrcc.presenter.MainDataPresenter;
import com.solmedex.rrcc.radiostation.MyRadioStationActivity;
import com.solmedex.rrcc.views.DailySentenceListener;

public class MineFragment extends BaseFragment implements DailySentenceListener {


    /**
     * Holds the binding made in onCreateView so onDestroyView can release the bound views.
     */
    Unbinder unbinder;

    private Context context;

    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R.id.tv_community)
    TextView tvCommunity;
    /**
     * Bound to the tv_create view but shows the station count.
     */
    @BindView(R.id.tv_create)
    TextView tvStation;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_works)
    TextView tvWorks;
    @BindView(R.id.tv_daily_sentence)
    TextView tvDailySentence;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_ds)
    View viewDailySentence;
    @BindView(R.id.tv_dstate)
    TextView tvDstate;
    private MainDataPresenter presenter;

    private DailySentence dailySentence;

    private DailySentenceDialog dailySentenceDialog;
    /**
     * Written only by setFrom; newInstance stores its argument in the arguments Bundle under
     * "type" instead of in this field.
     */
    private int from = 0;


    public static MineFragment newInstance(int from) {
        MineFragment mineFragment = new MineFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", from);
        mineFragment.setArguments(bundle);
        return mineFragment;
    }


    @Override
    public int getLayoutId() {

        return R.layout.fragment_mine;
    }

    @Override
    public void initViews() {
        // context must be set before the presenter is created, and setupListeners comes last
        // because it uses the presenter.
        context = getActivity();
        tvTitle.setText("我的");
        ivMenu.setVisibility(View.GONE);
        presenter = new MainDataPresenter(this, context);
        setupListeners();
    }

    /**
     * Reloading on every resume updates the header and counts after the user comes back from
     * login, settings or one of the list screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        presenter.loadRadioStationCount();
        presenter.loadMovieCount();
        presenter.loadCommunityCount();
    }

    @OnClick({R.id.rl_community, R.id.rl_station, R.id.rl_works
            , R.id.rl_feed_back, R.id.rl_setting, R.id.rl_complaints_report, R.id.rl_user_info, R.id.rl_dstate})
    public void onClick(View view) {
        // One Intent whose target class is set by each case; every id in the annotation has a
        // case, so startActivity always gets a target.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_station://我的FM
                intent.setClass(context, MyRadioStationActivity.class);
                break;
            case R.id.rl_works://我的作品
                intent.setClass(context, MyMovieActivity.class);
                break;
            // Both this case and rl_dstate open CManageActivity; only this one adds the "from"
            // extra set to 1.
            case R.id.rl_community://我的社区
                intent.setClass(context, CManageActivity.class);
                intent.putExtra("from", 1);
                break;
            case R.id.rl_feed_back://意见反馈
                intent.setClass(context, FeedbackActivity.class);
                break;
            case R.id.rl_setting:
                intent.setClass(context, SettingActivity.class);
                break;
            case R.id.rl_complaints_report:
                intent.setClass(context, ComplaintsReportActivity.class);
                break;
            case R.id.rl_dstate:
                intent.setClass(context, CManageActivity.class);
                break;
            case R.id.rl_user_info:
                // The user counts as logged in when "community_phone" in "community_config" is
                // non-empty; that picks the profile screen, otherwise the login screen.
                if (!TextUtils.isEmpty(SpUtils.readData(context, "community_config", "community_phone"))) {
                    intent.setClass(context, CommunityUserInfoActivity.class);
                } else {
                    intent.setClass(context, CLoginActivity.class);
                }
                break;
        }
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds to the view the superclass inflated; any @BindView field used before this line is
        // still null.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super releases the view references once the view is destroyed.
        unbinder.unbind();
    }


    public void setFrom(int from) {
        this.from = from;
    }


    public void refreshUserInfo() {
        // Uses the same logged-in test as rl_user_info. If logged in, name, phone and photo come
        // from preferences; if not, the phone is hidden, the name shows a fixed text and the photo
        // falls back to the gray placeholder.
        if (!TextUtils.isEmpty(SpUtils.readData(context, "community_config", "community_phone"))) {
            tvName.setText(SpUtils.readData(context, "community_config", "community_nickname"));
            tvPhone.setText(SpUtils.readData(context, "community_config", "community_phone"));
            tvPhone.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, SpUtils.readData(context, "community_config", "community_photo"), ivPhoto, R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);
        } else {
            tvPhone.setVisibility(View.GONE);
            tvName.setText("未登录");
            // An empty URL makes the loader show the gray placeholder passed as both default
            // images.
            ImageLoader.loadImage(context, "", ivPhoto, R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);
        }
    }

    private void setupListeners() {
        // The sentence arrives later through onDailySentenceLoaded; until then the tap handler has
        // nothing to show.
        presenter.loadDailySentence();

        viewDailySentence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDailySentenceDialog();
            }
        });
    }

    private void showDailySentenceDialog() {
        // The event is logged before the null check, so taps count even when no sentence has
        // loaded yet.
        TalkingDataConstants.onEvent(hostActivity, "每日一言", "点击");
        if (dailySentence == null) {
            return;
        }
        dailySentenceDialog = new DailySentenceDialog(
                getActivity(),
                new DailySentenceDialog.OnViewClickListner() {
                    @Override
                    public void onCancel() {
                        dailySentenceDialog.dismiss();
                    }
                });
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(dailySentence.ds_author)) {
            sb.append(" —— ");
            sb.append(dailySentence.ds_author);
        } else if (!TextUtils.isEmpty(dailySentence.ds_from)) {
            sb.append(" —— ");
            sb.append(dailySentence.ds_from);
        }
        dailySentenceDialog.setDailySentence(dailySentence.ds_content, sb.toString());
        dailySentenceDialog.show();
    }


    @Override
    public void onCommunityCountLoaded(int count) {
        //我的社区
        tvCommunity.setText("" + count);
    }

    @Override
    public void onStationCountLoaded(int count) {
        //我的FM
        tvStation.setText("" + count);
    }

    @Override
    public void onMovieCountLoaded(int count) {
        //我的作品
        tvWorks.setText("" + count);
    }


    @Override
    public void onDailySentenceLoaded(DailySentence dailySentence) {
        // The field is stored even when null; in that case the text line keeps its previous
        // content and the dialog stays disabled.
        this.dailySentence = dailySentence;
        if (this.dailySentence != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.dailySentence.ds_content);
            if (!TextUtils.isEmpty(this.dailySentence.ds_author)) {
                builder.append(" —— ");
                builder.append(this.dailySentence.ds_author);
            } else if (!TextUtils.isEmpty(this.dailySentence.ds_from)) {
                builder.append(" —— ");
                builder.append(this.dailySentence.ds_from);
            }
            // Same format as the Index screen: content, an attribution from the author or else the
            // source, then 40 trailing spaces before selecting the view so its marquee scrolls.
            for (int i = 0; i < 40; i++) {
                builder.append(" ");
            }
            tvDailySentence.setText(builder.toString());
            tvDailySentence.setSelected(true);
        }
    }


}
