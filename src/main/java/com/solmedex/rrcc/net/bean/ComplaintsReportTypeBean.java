/*
 * Holds jubao_type, jubao_type_id and project_code as private strings, reachable only through the
 * getter and setter pairs below. All three stay null until set.
 */
package com.solmedex.rrcc.net.bean;

public class ComplaintsReportTypeBean {

    private String jubao_type;
    private String jubao_type_id;
    private String project_code;

    public String getJubao_type() {
        return jubao_type;
    }

    public void setJubao_type(String jubao_type) {
        this.jubao_type = jubao_type;
    }

    /**
     * The id is a String, so compare it with equals rather than ==.
     */
    public String getJubao_type_id() {
        return jubao_type_id;
    }

    public void setJubao_type_id(String jubao_type_id) {
        this.jubao_type_id = jubao_type_id;
    }

    public String getProject_code() {
        return project_code;
    }

    public void setProject_code(String project_code) {
        this.project_code = project_code;
    }
}
