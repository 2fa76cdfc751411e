package com.solmedex.omsdk.modules.videomovie;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A page of the prop picker that LocalDataManager.getPropViewPageModel builds; it keeps the classify it
 * is opened with.
 */
public class CustomPropRightFragment extends Fragment {
    public static CustomPropRightFragment newInstance(String classify) {
        CustomPropRightFragment fragment = new CustomPropRightFragment();
        Bundle args = new Bundle();
        args.putString("classify", classify);
        fragment.setArguments(args);
        return fragment;
    }
}
