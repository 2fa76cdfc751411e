/*
 * Holds the reply to finishing a multipart video upload: code, msg, and the stored file's id,
 * path, name and base URL.
 */
package com.solmedex.rrcc.net.bean;

public class CompleteMultipartVideoUpload{

    public int code;
    public CompleteMultipartUploadData data;
    public String msg;
    public class CompleteMultipartUploadData{
        public String id;
        public String file_path;
        public String name;
        public String base_url;
    }
}
