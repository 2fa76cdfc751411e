/*
 * Shows the material category screen. After the layout is inflated, category labels get click
 * handlers that open download activities, and the menu icon forwards to the host's menu listener.
 * The host hands over that listener through setIMainOpListener, which must happen before the menu
 * icon can be tapped. Scene and prop labels open the same activity and are told apart only by the
 * down_type extra.
 */
package com.solmedex.omsdk.modules.sourcematerial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.interfaces.IMainOpListener;
import com.solmedex.omsdk.interfaces.IMenuFragment;
import com.solmedex.omsdk.modules.sourcematerial.music.MusicDownActivity;
import com.solmedex.omsdk.modules.sourcematerial.renwu.RenwuDownActivity;
import com.solmedex.omsdk.modules.sourcematerial.scene.SceneDownActivity;

public class ScFragment extends Fragment implements IMenuFragment {

    ImageView ivMenu;
    TextView tvScTitle;
    TextView tvRenwu;
    TextView tvScene;
    TextView tvMusic;
    TextView tvProp;
    TextView tvSpecialEffects;
    TextView tvTheme;
    TextView tvFilter;

    /**
     * Set by the host through setIMainOpListener and read without a null check in the menu click
     * handler, so a tap before it is set throws NullPointerException.
     */
    private IMainOpListener mIMainOpListener;

    /**
     * Builds the fragment with an empty argument bundle attached.
     */
    public static ScFragment newInstance(String param1, String param2) {
        ScFragment fragment = new ScFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ScFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.om_fragment_sc, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the views from om_fragment_sc and attaches click handlers to the menu icon and to the
     * tvRenwu, scene, music and prop labels.
     */
    private void initView(View view) {
        ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        tvScTitle = (TextView) view.findViewById(R.id.tv_sc_title);
        tvRenwu = (TextView) view.findViewById(R.id.tv_renwu);
        tvScene = (TextView) view.findViewById(R.id.tv_scene);
        tvMusic = (TextView) view.findViewById(R.id.tv_music);
        tvProp = (TextView) view.findViewById(R.id.tv_prop);
        tvSpecialEffects = (TextView) view.findViewById(R.id.tv_special_effects);
        tvTheme = (TextView) view.findViewById(R.id.tv_theme);
        tvFilter = (TextView) view.findViewById(R.id.tv_filter);

        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIMainOpListener.togleMenu();
            }
        });

        tvRenwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens RenwuDownActivity with no extras, unlike the scene and prop entries.
                Intent intent = new Intent(getActivity(), RenwuDownActivity.class);
                startActivity(intent);
            }
        });

        tvScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SceneDownActivity.class);
                // down_type uses the same codes as the presenters: SFL001 here for scenes and
                // SFL003 for props below, while LocalScPresenter also uses SFL012 for music.
                intent.putExtra("down_type", "SFL001");
                startActivity(intent);
            }
        });

        tvMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MusicDownActivity.class);
                startActivity(intent);
            }
        });

        tvProp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SceneDownActivity.class);
                // Reuses SceneDownActivity; only the down_type value, SFL003, differs from the
                // scene entry.
                intent.putExtra("down_type", "SFL003");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Stores the host listener used by the menu icon's click handler.
     */
    @Override
    public void setIMainOpListener(IMainOpListener listener) {
        this.mIMainOpListener = listener;
    }
}
