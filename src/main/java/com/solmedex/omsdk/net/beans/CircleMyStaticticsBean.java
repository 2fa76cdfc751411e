/*
 * Per-user statistics response with counts of posts, likes received, views and shares. Each count
 * reads 0 when not supplied.
 */
package com.solmedex.omsdk.net.beans;

public class CircleMyStaticticsBean extends BaseBean {
    public Data data;

    public class Data {
        public int post_num;
        public int up_num; // 收到的点赞
        public int view_num;
        public int share_num; // 被分享的次数
    }

}
