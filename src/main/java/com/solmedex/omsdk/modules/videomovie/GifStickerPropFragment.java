package com.solmedex.omsdk.modules.videomovie;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A page of the prop picker that LocalDataManager.getPropViewPageModel builds; it keeps the type it
 * is opened with.
 */
public class GifStickerPropFragment extends Fragment {
    public static GifStickerPropFragment newInstance(int type) {
        GifStickerPropFragment fragment = new GifStickerPropFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }
}
