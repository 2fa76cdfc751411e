/*
 * Base model for a downloadable material item, holding its ids, classification, download
 * locations, size and version. getContentValues maps these to row values, and subclasses extend
 * that map. getShareLocalPath derives a path for sharing from the download path and caches it.
 */
package com.solmedex.omsdk.db.model;

import android.content.ContentValues;

import java.io.Serializable;

public class ScModel implements Serializable {
	/**
	 * Public flag that is not included in getContentValues, so it is not part of the stored row.
	 */
	public boolean isAdditional = false;
	private String mId;
	private String mName;
	private String mLxCode;
	private String mClassifySubCode;
	private String mClassifySubName;
	private String mDownloadBaseUrl;
	private String mDownloadPath;
	private String mDownloadThumbnailpath;
	private String mDownloadTime;
	private long mSize;
	private String mVersion;

	public String getmVersion() {
		return mVersion;
	}

	public void setmVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getLxCode() {
		return mLxCode;
	}

	public void setLxCode(String lxCode) {
		mLxCode = lxCode;
	}

	public String getClassifySubCode() {
		return mClassifySubCode;
	}

	public void setClassifySubCode(String classifySubCode) {
		mClassifySubCode = classifySubCode;
	}

	public String getClassifySubName() {
		return mClassifySubName;
	}

	public void setClassifySubName(String classifySubName) {
		mClassifySubName = classifySubName;
	}

	public String getDownloadBaseUrl() {
		return mDownloadBaseUrl;
	}

	public void setDownloadBaseUrl(String downloadBaseUrl) {
		mDownloadBaseUrl = downloadBaseUrl;
	}

	public String getDownloadPath() {
		return mDownloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		mDownloadPath = downloadPath;
	}

	public String getDownloadThumbnailpath() {
		return mDownloadThumbnailpath;
	}

	public void setDownloadThumbnailpath(String downloadThumbnailpath) {
		mDownloadThumbnailpath = downloadThumbnailpath;
	}

	public String getDownloadTime() {
		return mDownloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		mDownloadTime = downloadTime;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		this.mSize = size;
	}

	/**
	 * The download time and isAdditional are left out here, so subclasses that need download_time
	 * put it themselves. mId is stored under sc_id.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("sc_id", mId);
		values.put("name", mName);
		values.put("lx_code", mLxCode);
		values.put("classify_sub_code", mClassifySubCode);
		values.put("classify_sub_name", mClassifySubName);
		values.put("download_base_url", mDownloadBaseUrl);
		values.put("download_path", mDownloadPath);
		values.put("download_thumbnail_path", mDownloadThumbnailpath);
		values.put("size", mSize);
		values.put("version", mVersion);
		return values;
	}

	/**
	 * Cache for getShareLocalPath, filled on the first call that finds /asset/ in the download
	 * path.
	 */
	private String mShareLocalPath = null;

	/*
	 * 分享使用的本地文件路径：位于 asset 目录下时返回从 /asset/ 起的相对路径。
	 */
	public String getShareLocalPath() {
		// Requires a non-null download path, because contains is called on it directly.
		if (mDownloadPath.contains("/asset/")) {
			if (mShareLocalPath == null) {
				// lastIndexOf picks the final occurrence. For example, "/x/asset/a/asset/b.png"
				// yields "/asset/b.png", and "/data/asset/c.png" yields "/asset/c.png".
				int index = mDownloadPath.lastIndexOf("/asset/");
				// Once cached, this value is returned even if setDownloadPath later changes the
				// path, as long as the new path also contains /asset/.
				mShareLocalPath = mDownloadPath.substring(index);
			}
			return mShareLocalPath;
		} else {
			return mDownloadPath;
		}
	}

}
