package com.solmedex.omsdk.net.beans;

import com.solmedex.omsdk.net.beans.community.CircleInfoBean;

/**
 * A circle found by number or id.
 */
public class FindCircleBean extends BaseBean {
    public CircleInfoBean data;

    public CircleInfoBean getData() {
        return data;
    }
}
