/*
 * Interface with no methods, so implementers only take on the type.
 */
package com.solmedex.omsdk.modules.albummovie;

public interface MarkerCallback {
}
