/*
 * User account record kept in private fields, each with a plain getter and setter: id, user_code,
 * token, user_info_uri, name, tymt, ymt, head_url and an int sincerity. PlatformAuthBean returns
 * it as its data payload. No setter checks or transforms its argument, so whatever is set is read
 * back unchanged.
 */
package com.solmedex.omsdk.net.beans;

public class CchUserBean {
    /**
     * Every String field stays null until it is set or filled by parsing.
     */
    private String  user_id ;
    private String  user_code;
    /**
     * Token string handed back with the account and exposed unchanged through getToken.
     */
    private String  token;
    private String user_info_uri;
    private String user_name;
    private String tymt;
    private String ymt;
    private String head_url;
    /**
     * Being an int, sincerity reads 0 when it has never been set.
     */
    private int sincerity;

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public int getSincerity() {
        return sincerity;
    }

    public void setSincerity(int sincerity) {
        this.sincerity = sincerity;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTymt() {
        return tymt;
    }

    public void setTymt(String tymt) {
        this.tymt = tymt;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_info_uri() {
        return user_info_uri;
    }

    public void setUser_info_uri(String user_info_uri) {
        this.user_info_uri = user_info_uri;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getYmt() {
        return ymt;
    }

    public void setYmt(String ymt) {
        this.ymt = ymt;
    }
}
