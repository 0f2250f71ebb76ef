/*
 * Part of the GPU stand-in for tests: Robolectric's GLES20 draws nothing. This adds the answers
 * that libGDX reads back: the version and extension strings, and a successful shader compile and
 * program link through the IntBuffer forms that AndroidGL20 calls (0 for every other query).
 * Registered in robolectric.properties.
 */
package com.torvomex.android.xmxx.gpu;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class ShadowGLES20 extends org.robolectric.shadows.ShadowGLES20 {

	@Implementation
	protected static String glGetString(int name) {
		// Other names give an empty string, unlike a real driver.
		return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
		params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
	}
}
