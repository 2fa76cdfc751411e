/*
 * Shows a ruler widget for choosing a photo interval, starting from the "initTime" argument and
 * keeping the user's choice in the time field. onCreateView inflates the layout and calls
 * initViews, which wires the scale listener, reads the initial value and posts the ruler's
 * starting position 100 ms later.
 */
package com.solmedex.omsdk.modules.albummovie;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.RulerView;

public class PhotoIntervalFragment extends Fragment {
    /**
     * Interval as a millisecond string: the argument at first, then scale + "000", so scale 5
     * gives "5000".
     */
    String time = "";
    RulerView rulerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.om_fragment_photo_interval, container, false);
        initViews(view);
        return view;
    }


    public void initViews(View view) {
        rulerView = (RulerView) view.findViewById(R.id.ruler_view);
        rulerView.setIndicateWidth(1);
        rulerView.setOnScaleListener(new RulerView.ScaleListener() {
            @Override
            public void onScale(int scale) {
                time = scale + "000";
                LogUtil.d("PhotoIntervalFragment------->" + scale);
            }
        });
        // initTime must be a numeric millisecond string; integer division turns "3000" into ruler
        // value 3, and an absent or non-numeric value makes valueOf throw.
        time = getArguments().getString("initTime");
        final Integer seconds = Integer.valueOf(time) / 1000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rulerView.setValue(Integer.valueOf(seconds));
            }
        }, 100);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
