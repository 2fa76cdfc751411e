/*
 * Authorization or binding response whose data is a CchUserBean. getErrorMsg translates its status
 * code into a Chinese message.
 */
package com.solmedex.omsdk.net.beans;

public class PlatformAuthBean extends BaseBean {
    private CchUserBean data;

    public CchUserBean getData() {
        return data;
    }

    public void setData(CchUserBean data) {
        this.data = data;
    }

    /**
     * Code 200 gives the success text. Codes 1001 to 1006, 2001 and 3001 each have their own text,
     * and 2001 says a dialog must let the user choose how to bind. Any other code returns an empty
     * string.
     */
    public String getErrorMsg() {
        String errorMsg = "";
        if (code != 200) {
            switch (code) {
                case 1001:
                    errorMsg = "账号有问题";
                    break;
                case 1002:
                    errorMsg = "添加出彩号用户出错";
                    break;

                case 1003:
                    errorMsg = "用户名或者密码错误";
                    break;
                case 1004: // 账号已绑定
                    errorMsg = "该账号已被其他人绑定";
                    break;
                case 1005:
                    errorMsg = "绑定异常/错误访问";
                    break;
                case 1006:
                    errorMsg = "站点不存在";
                    break;
                case 2001:
                    errorMsg = "需要选择绑定--需要弹窗选择绑定方式";
                    break;
                case 3001:
                    errorMsg = "生成token授权失败";
                    break;
            }
        } else {
            errorMsg = "成功";
        }
        return errorMsg;
    }
}
