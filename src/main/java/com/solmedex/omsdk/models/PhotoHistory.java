/*
 * Holds selected photo paths; the constructor starts the list empty, not null.
 */
package com.solmedex.omsdk.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片选择历史保存
 *
 */
public class PhotoHistory {
    public List<String> path;

    public PhotoHistory() {
        path = new ArrayList<>();
    }
}
