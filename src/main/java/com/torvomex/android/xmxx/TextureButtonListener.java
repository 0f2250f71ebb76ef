/*
 * Callbacks a TextureButton uses to report clicks by id, play its press sound and draw itself from
 * its own geometry and state.
 */
package com.torvomex.android.xmxx;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface TextureButtonListener {
	public void clicked(int buttonId);

	public void playButtonSound();

	public void renderButton(int id, int x, int y, int width, int height,
			boolean isSeleced, SpriteBatch spriteBatch,
			TextureRegion[] textureRegion);
}
