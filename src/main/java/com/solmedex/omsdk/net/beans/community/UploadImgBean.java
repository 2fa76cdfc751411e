/*
 * Upload response that carries a single string payload alongside the inherited BaseBean fields.
 */
package com.solmedex.omsdk.net.beans.community;

import com.solmedex.omsdk.net.beans.BaseBean;

public class UploadImgBean extends BaseBean {
    public String data;
}
