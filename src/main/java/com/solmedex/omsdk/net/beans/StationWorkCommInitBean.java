/*
 * Comment-setup response. Data carries login and sincerity flags, comment and vote counts, comment
 * categories, and preset template texts that getCommentTempIdByContent looks up.
 */
package com.solmedex.omsdk.net.beans;

import android.text.TextUtils;

import java.util.List;

public class StationWorkCommInitBean {
    public int code;
    public Data data;
    public String msg;

    /**
     * Linear, case-insensitive search over tempList that returns the comment_temp_id of the first
     * template whose content matches. Null or empty input and a missing match both return null.
     */
    public String getCommentTempIdByContent(String strContent) {
        if (TextUtils.isEmpty(strContent)) {
            return null;
        }
        for (int i = 0; i < data.tempList.size(); i++) {
            if (strContent.equalsIgnoreCase(data.tempList.get(i).content)) {
                return data.tempList.get(i).comment_temp_id;
            }
        }
        return null;
    }

    public class Data {
        public String create_user;
        public String create_date;
        public String source_id;
        public String topic_id;
        public String site_id;
        public String topic_source;
        public boolean isLogin;
        public boolean isSincerity;
        public int comment_num;//评论数
        public int up_num;//投票数
        public int down_num;//反对数
        public List<Classic> classicList;
        public List<Temp> tempList;
    }

    public class Classic {
        public String comment_classic_id;
        public String classic_name;
    }

    public class Temp {
        public String comment_temp_id;
        public String comment_classic_id;
        public String content;
    }


}
