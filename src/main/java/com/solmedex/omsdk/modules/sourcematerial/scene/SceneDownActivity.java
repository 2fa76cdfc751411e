package com.solmedex.omsdk.modules.sourcematerial.scene;

/**
 * The scene or prop material screen opened from the material tab, chosen by its "down_type" extra
 * (SFL001 scenes, SFL003 props): the category tabs and pages of SceneDownLandscapeActivity.
 */
public class SceneDownActivity extends SceneDownLandscapeActivity {
}
