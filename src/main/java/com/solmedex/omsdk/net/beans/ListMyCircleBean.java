/*
 * Response listing the user's circles as CircleBasicInfoBean entries.
 */
package com.solmedex.omsdk.net.beans;

import com.solmedex.omsdk.net.beans.community.CircleBasicInfoBean;

import java.util.List;

public class ListMyCircleBean extends BaseBean {
    public List<CircleBasicInfoBean> data;
}
