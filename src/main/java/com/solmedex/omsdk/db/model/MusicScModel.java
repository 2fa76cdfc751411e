/*
 * Extends ScModel with a track duration and adds it to the stored row values.
 */
package com.solmedex.omsdk.db.model;

import android.content.ContentValues;

public class MusicScModel extends ScModel{

	private int mDuration;

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		this.mDuration = duration;
	}
	
	/**
	 * Starts from the parent's values and adds duration and download_time. It puts name, sc_id and
	 * download_path again with the same values the parent already wrote.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();
		values.put("duration", mDuration);
		values.put("name", getName());
		values.put("sc_id", getId());
		values.put("download_path", getDownloadPath());
		values.put("download_time", getDownloadTime());
		return values;
	}
	
	
}
