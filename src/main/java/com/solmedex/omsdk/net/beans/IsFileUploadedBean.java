/*
 * Check result for a whole file upload: uploaded and error flags, plus upload id, host and file
 * path.
 */
package com.solmedex.omsdk.net.beans;

public class IsFileUploadedBean extends BaseBean {
    public boolean isUploaded;
    public boolean isError;
    public String uploadId;
    public String host;
    public String filePath;
}
