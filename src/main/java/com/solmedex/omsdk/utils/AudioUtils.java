/*
 * Reads and sets the music-stream volume through the system AudioManager, fetching the service
 * from the given Context on each call.
 */
package com.solmedex.omsdk.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {

	private static AudioManager getAudioManagerInstance(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * 获取系统最大音量
	 */
	public static int getSystemAudioMaxVolume(Context context) {
		return getAudioManagerInstance(context).getStreamMaxVolume(
				AudioManager.STREAM_MUSIC);
	}

	/**
	 * 设置系统声音最大
	 */
	public static void setSystemAudioVolumeMax(Context context) {
		// Sets the music stream to the top index that getStreamMaxVolume reports.
		setSystemAudioVolume(context,getSystemAudioMaxVolume(context));
	}

	/**
	 * 获取当前系统声音
	 */
	public static int getSystemCurrentAudioVolume(Context context) {
		return getAudioManagerInstance(context).getStreamVolume(
				AudioManager.STREAM_MUSIC);
	}

	/**
	 * 设置系统声音
	 */

	public static void setSystemAudioVolume(Context context, int volume) {
		// Flags 0 asks AudioManager to change the index without showing volume UI or playing a
		// sound.
		getAudioManagerInstance(context).setStreamVolume(
				AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * 关闭声音
	 */

	public static void closeAudio(Context context) {
		// Mutes by setting index 0 rather than muting the stream, so the old level is lost; read
		// it first with getSystemCurrentAudioVolume to restore it later.
		setSystemAudioVolume(context,0);
	}
}
