/*
 * Reads the station id, URL and model from the intent, shows the model's name as the title when a
 * model is present, and then creates StationDetailFragment, passes it the model and adds and shows
 * it in the container. The menu icon only finishes the activity.
 */
package com.solmedex.rrcc.radiostation;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.radiostation.fragment.StationDetailFragment;

/**
 * One station's home page: hosts StationDetailFragment for the "station_id", "station_url" and
 * "model" extras.
 */
public class StationDetailActivity extends BaseFragmentActivity {

    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private StationDetailFragment detailFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_station_detail;
    }

    @Override
    public void initData() {
        String stationId = getIntent().getStringExtra("station_id");
        String stationUrl = getIntent().getStringExtra("station_url");
        RadioStationModel model = (RadioStationModel) getIntent().getSerializableExtra("model");
        // Without a "model" extra the title keeps whatever text the layout gives it.
        if (model != null) {
            tvTitle.setText(model.getName());
        }
        detailFragment = StationDetailFragment.newInstance(stationId, stationUrl, true);
        // The model goes to the fragment before it is added, and it is null when the extra is
        // absent.
        detailFragment.setStation(model);
        addFragment(detailFragment, R.id.container);
        showFragment(detailFragment, null);
    }

    @OnClick(R.id.iv_menu)
    void onClick(View view) {
        finish();
    }
}
