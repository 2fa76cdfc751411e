package com.solmedex.omsdk.modules.sourcematerial.renwu;

import android.os.Bundle;

import com.solmedex.omsdk.modules.sourcematerial.scene.SceneDownLandscapeActivity;

/**
 * The character material screen opened from the material tab without a "down_type" extra: the
 * category tabs and pages of SceneDownLandscapeActivity for the character category, SFL002.
 */
public class RenwuDownActivity extends SceneDownLandscapeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("down_type", "SFL002");
        super.onCreate(savedInstanceState);
    }
}
