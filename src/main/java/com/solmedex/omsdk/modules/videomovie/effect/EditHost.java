/*
 * Marker interface with no methods, implemented by the effect edit activity.
 */
package com.solmedex.omsdk.modules.videomovie.effect;

public interface EditHost {
}
