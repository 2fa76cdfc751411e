/*
 * Declares one callback taking a status flag, frame index and decoder.
 */
package com.jallefen.gif;

//当一帧解析完成时的回调函数
public interface GifAction{
	public void parseOk(boolean parseStatus,int frameIndex,GifDecoder gifDecoder);
}
