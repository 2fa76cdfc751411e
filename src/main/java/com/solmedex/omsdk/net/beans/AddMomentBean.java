/*
 * Response to publishing a post. It adds an untyped data payload to BaseBean's code and msg, and
 * turns the numeric code into a user-facing Chinese message.
 */
package com.solmedex.omsdk.net.beans;

public class AddMomentBean extends BaseBean {
    public Object data;


    /**
     * Code 200 gives the success text and codes 1001 to 1007 each give their own failure text. Any
     * other code, including BaseBean's default 0, falls through the switch and returns an empty
     * string.
     */
    public String getErrorMsg() {
        String errorMsg = "";
        if (code != 200) {
            switch (code) {
                case 1001: // 参数错误
                    errorMsg = "postType参数错误";
                    break;
                case 1002:
                    errorMsg = "请发布小于2000字的动态";
                    break;

                case 1003:
                    errorMsg = "postAtt格式错误";
                    break;
                case 1004: // 必须有视频或者图片
                    errorMsg = "请至少上传一张图片或者视频";
                    break;
                case 1005: // 只能传9张图片
                    errorMsg = "最多只能上传9张图片";
                    break;
                case 1006:
                    errorMsg = "最多只能上传一部视频";
                    break;
                case 1007: // 错误
                    errorMsg = "发布失败";
                    break;
            }
        } else {
            errorMsg = "发布成功";
        }
        return errorMsg;
    }
}
