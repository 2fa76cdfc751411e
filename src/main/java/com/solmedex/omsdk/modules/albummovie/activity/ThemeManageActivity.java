package com.solmedex.omsdk.modules.albummovie.activity;

import android.support.v4.app.FragmentActivity;

/**
 * desc:主题管理器
 */
public class ThemeManageActivity extends FragmentActivity {

}
