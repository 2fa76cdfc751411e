package com.solmedex.rrcc.net.bean;

/**
 * The platform's complaint and report type.
 */
public class GetComplaintsReportTypeBean extends BaseBean {
    private ComplaintsReportTypeBean data;

    public ComplaintsReportTypeBean getData() {
        return data;
    }
}
