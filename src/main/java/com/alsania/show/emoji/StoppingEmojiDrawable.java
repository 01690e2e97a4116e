/*
 * An asset-backed animation capped at three loops that halts early on a chosen frame. It checks
 * for that frame each time it requests a redraw. EmojiParser creates it for vip emojis that have a
 * "selfEmoji" value.
 */
package com.alsania.show.emoji;

import android.content.res.AssetManager;

import com.alsania.utils.span.AssetAnimatedDrawable;

import java.io.IOException;

public class StoppingEmojiDrawable extends AssetAnimatedDrawable {
	private int stopFrame;
	
	public StoppingEmojiDrawable(AssetManager mgr, String file, int stopFrame) throws IOException {
		super(mgr, file);
		setLoopCount(3);
		// The frame is reduced modulo the frame count: with 10 frames, 3 stays 3 and 12 becomes 2.
		this.stopFrame = (stopFrame >= 1 || stopFrame <= getFrameCount() ? stopFrame : 1) % getFrameCount();
	}
	
	// stops the animation once the third loop reaches the target frame
	private void stopIfAtTargetFrame() {
		if(getCurrentLoop() == 2 && getCurrentFrameIndex() == this.stopFrame){
			stop();
		}
	}
	
	@Override
	public void invalidateSelf() {
		super.invalidateSelf();
		stopIfAtTargetFrame();
	}
	
}
