/*
 * Holds one page of a circle's moments parsed from a response. code and msg are inherited from
 * BaseBean, and the moments sit under data.list.
 */
package com.solmedex.omsdk.net.beans.community;

import com.solmedex.omsdk.net.beans.BaseBean;

import java.util.List;

/**
 * One page of a circle's moments.
 */
public class PageCircleMomentBean extends BaseBean {
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<CircleMoment> list;

        public List<CircleMoment> getList() {
            return list;
        }
    }
}
