/*
 * Holds one frame's bitmap and delay, plus a link to the next frame.
 */
package com.jallefen.gif;

import android.graphics.Bitmap;

/**
 * 解码过程中，Gif动画中的每一帧都会保存在GifFrame中
 * 这里用一个GifFrame连接当前帧和下一帧，形似一个链表。
 *
 *
 * */
public class GifFrame {
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}
	
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;
}
