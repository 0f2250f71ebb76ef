/*
 * Part of the GPU stand-in for tests: Robolectric has no EGL, so libGDX's check for OpenGL ES 2.0
 * answers yes. Registered in robolectric.properties.
 */
package com.torvomex.android.xmxx.gpu;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
