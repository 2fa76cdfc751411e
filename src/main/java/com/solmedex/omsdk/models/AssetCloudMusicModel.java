/*
 * Plain field holder for one music entry; every field, even duration and size, is a String.
 */
package com.solmedex.omsdk.models;

/**
 * 音乐模型
 */
public class AssetCloudMusicModel {

    public String id;
    public String name;
    public String duration;
    public String size;
    public String file_path;
    public String base_url;
    public String style_id;
    public String type_id;
    public String vip_code;

}
