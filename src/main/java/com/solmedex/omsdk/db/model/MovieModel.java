/*
 * Holds one movie record and maps it to a ContentValues row for a movies table. The type field
 * takes one of the string constants declared below. isH5 tests that type without regard to case.
 */
package com.solmedex.omsdk.db.model;

import android.content.ContentValues;

public class MovieModel {
    /**
     * These constants are the values held in mType and compared by isH5. Only TYPE_H5 is used by
     * code in this class.
     */
    public static final String TYPE_FM = "fm";
    public static final String TYPE_H5 = "h5";
    public static final String TYPE_AUDIOBOOKS = "audiobooks";
    public static final String TYPE_AUDIOREADING = "audioreading";
    public static final String TYPE_MP4 = "mp4";
    public static final String TYPE_POSTER = "poster";
    public static final String TYPE_COURSEWARE = "courseware";
    public static final String TYPE_NOR = "normal";
    public static final String TYPE_ALBUM = "album";   //相册影片
    public static final String TYPE_QUICK_PHOTO = "quickphoto";   //随手拍影片

	private String mMovieId;
	private String mMovieName;
	private String mCreateTime;
	private int mUploadCount;
	private String mType;
    private String shareUrl;
	private String label;
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
    public String getShareUrl() {
        return shareUrl;
    }
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
    public String getMovieId() {
		return mMovieId;
	}
	public void setMovieId(String movieId) {
		mMovieId = movieId;
	}
	public String getMovieName() {
		return mMovieName;
	}
	public void setMovieName(String movieName) {
		mMovieName = movieName;
	}
	public String getCreateTime() {
		return mCreateTime;
	}
	public void setCreateTime(String createTime) {
		mCreateTime = createTime;
	}
	public int getUploadCount() {
		return mUploadCount;
	}
	public void setUploadCount(int uploadCount) {
		mUploadCount = uploadCount;
	}
	
	public String getType() {
		return mType;
	}
	public void setType(String type) {
		this.mType = type;
	}
	/**
	 * Builds the row values, renaming fields to their column keys, for example mCreateTime to
	 * created_time. Null fields are put as null values. The integer upload count is stored as an
	 * Integer.
	 */
	public ContentValues getContentValues(){
		ContentValues values = new ContentValues();
		values.put("movie_id", getMovieId());
		values.put("movie_name", getMovieName());
		values.put("created_time", getCreateTime());
		values.put("upload_count", getUploadCount());
        values.put("share_url", getShareUrl());
		values.put("type", getType());
		values.put("label", getLabel());
		return values;
	}
	
	/**
	 * Calling equalsIgnoreCase on the constant makes a null type return false instead of throwing.
	 * Example: "H5" and "h5" both return true.
	 */
	public boolean isH5(){
		if(TYPE_H5.equalsIgnoreCase(mType))
			return true;
		else
			return false;
	}

}
