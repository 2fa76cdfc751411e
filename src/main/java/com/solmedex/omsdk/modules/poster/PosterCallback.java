/*
 * Declares no methods; PosterEditorImpl receives one in its constructor and only stores it.
 */
package com.solmedex.omsdk.modules.poster;

public interface PosterCallback {
}
