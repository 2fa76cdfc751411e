/*
 * Mutable data holder for one post in a circle. Each field has a plain getter and setter, and no
 * value is checked or derived. The getters for the two lists return the stored list itself, not a
 * copy. A caller that changes that list therefore changes this object too. post_att and
 * post_att_thum are kept as separate lists, and nothing here ties their lengths together.
 */
package com.solmedex.omsdk.net.beans.community;

import java.util.List;

public class CircleMoment {

    private String post_icon;
    private String circle_post_id;
    private String post_text;
    /**
     * Full attachment entries for the post. This may be null when the response carried none.
     */
    private List<String> post_att;
    private int post_type;
    private int up_num;
    private int view_num;
    private int share_num;
    private String user_name;
    private String head_url;
    private String up_log_id;
    private String create_date;
    /**
     * Stored as a raw int, exactly as received. No boolean mapping is applied.
     */
    private int is_owner;
    private String share_url;
    /**
     * Thumbnail entries, kept apart from post_att. Callers that pair them by index must check both
     * sizes first.
     */
    private List<String> post_att_thum;

    public String getPost_icon() {
        return post_icon;
    }

    public void setPost_icon(String post_icon) {
        this.post_icon = post_icon;
    }

    public String getCircle_post_id() {
        return circle_post_id;
    }

    public void setCircle_post_id(String circle_post_id) {
        this.circle_post_id = circle_post_id;
    }

    public String getPost_text() {
        return post_text;
    }

    public void setPost_text(String post_text) {
        this.post_text = post_text;
    }

    /**
     * Returns the same list instance that was set, so edits made through it show up here.
     */
    public List<String> getPost_att() {
        return post_att;
    }

    public void setPost_att(List<String> post_att) {
        this.post_att = post_att;
    }

    public int getPost_type() {
        return post_type;
    }

    public void setPost_type(int post_type) {
        this.post_type = post_type;
    }

    public int getUp_num() {
        return up_num;
    }

    public void setUp_num(int up_num) {
        this.up_num = up_num;
    }

    public int getView_num() {
        return view_num;
    }

    public void setView_num(int view_num) {
        this.view_num = view_num;
    }

    public int getShare_num() {
        return share_num;
    }

    public void setShare_num(int share_num) {
        this.share_num = share_num;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getUp_log_id() {
        return up_log_id;
    }

    public void setUp_log_id(String up_log_id) {
        this.up_log_id = up_log_id;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public int getIs_owner() {
        return is_owner;
    }

    public void setIs_owner(int is_owner) {
        this.is_owner = is_owner;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public List<String> getPost_att_thum() {
        return post_att_thum;
    }

    public void setPost_att_thum(List<String> post_att_thum) {
        this.post_att_thum = post_att_thum;
    }
}
