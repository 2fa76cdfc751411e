package com.solmedex.omsdk.modules.videomovie.clip;

/**
 * Crop progress and duration limit events of the crop screen.
 */
public interface VideoClipCallback {
	
	/**
	 *
	 * Dismisses the loading dialog.
	 *
	 */
	public void dismissLoading();
	/**
	 *
	 * The total duration is within the limit.
	 *
	 */
	public void hideLimitWarning();
	
	/**
	 * 开始裁剪
	 */
	public void onCropStarted(String message);
	
	/**
	 * 裁剪失败
	 */
	public void onCropFailed(String message);
	
	/**
	 * Every part was cropped.
	 */
	public void onCropSucceeded();

	public void showLimitWarning();

}
