package com.solmedex.omsdk.modules.videomovie.clip;

/**
 * Playback state and crop progress events of the clip screen.
 */
public interface VideoClipCallback {
	
	/**
	 *
	 * 开始播放一个新视频
	 *
	 */
	public void onPlayStarted();
	/**
	 *
	 * 移动到指定位置
	 *
	 */
	public void onSeekFinished();
	
	/**
	 * 开始裁剪
	 */
	public void onCropStarted(String message);
	
	/**
	 * 裁剪失败
	 */
	public void onCropFailed(String message);
	
	/**
	 * 播放暂停
	 */
	public void onPlayStopped();

	public void onRefresh();

}
