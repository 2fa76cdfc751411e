/*
 * Check result for one upload chunk: uploaded and error flags, plus date and authorization
 * strings.
 */
package com.solmedex.omsdk.net.beans;

public class IsChunkUploadedBean extends BaseBean {
    public boolean isUploaded;
    public boolean isError;

    public String date;
    public String authorization;
}
