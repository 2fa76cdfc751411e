/*
 * Support-library Fragment subclass that adds no behaviour of its own.
 */
package com.solmedex.omsdk.modules.albummovie;

import android.support.v4.app.Fragment;

public class ThemeFragment extends Fragment {
}
