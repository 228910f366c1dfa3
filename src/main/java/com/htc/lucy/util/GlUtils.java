/*
 * OpenGL ES 2.0 helpers. They load a native library at class load, read frame-buffer pixels into a
 * Bitmap, compile and link shader programs, and upload bitmap or ETC1 textures. They also log GL,
 * EGL and framebuffer errors. Every check method does nothing unless debugEnabled, which copies
 * AppConfig.debugMode; compileShader likewise verifies compile status only in debug mode. The GL
 * calls need a current GL context on the calling thread.
 */
package com.htc.lucy.util;

import android.graphics.Bitmap;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;

public class GlUtils {
	public static final boolean debugEnabled;

	static {
		try {
			// A missing library is only logged and does not stop class initialization.
			System.loadLibrary("glutil");
		} catch (UnsatisfiedLinkError e) {
			Log.e("Ink", "Couldn't load libglutil!");
		}
		debugEnabled = AppConfig.debugMode;
	}

	/**
	 * Reads the given area of the frame buffer, flips it vertically and swaps
	 * the red and blue channels to build an ARGB bitmap.
	 */
	public static Bitmap readPixelsToBitmap(int x, int y, int width, int height) {
		int i = 0;
		int[] pixelSource = new int[width * height];
		IntBuffer rBuffer = IntBuffer.wrap(pixelSource);
		((Buffer) rBuffer).position(0);
		GLES20.glReadPixels(x, y, width, height, 6408, 5121, rBuffer);
		// GL rows start at the bottom, so swapping row r with row height-1-r turns the image
		// upright for Bitmap's top-down order. Each moved pixel also trades bits 16–23 with bits
		// 0–7 and keeps the 0xff00ff00 bits, so 0x11223344 becomes 0x11443322.
		for (int row = 0; row < height / 2; row++) {
			for (int j = 0; j < width; j++) {
				int temp = pixelSource[row * width + j];
				int mirrored = pixelSource[(height - row - 1) * width + j];
				pixelSource[row * width + j] = ((mirrored >> 16) & 0xff) | (mirrored & 0xff00ff00) | ((mirrored << 16) & 0xff0000);
				pixelSource[(height - row - 1) * width + j] = ((temp >> 16) & 0xff) | (temp & 0xff00ff00) | ((temp << 16) & 0xff0000);
			}
		}
		// With an odd height the middle row has no partner in the loop above, so it only gets the
		// channel swap; for height 5, rows 0–1 trade with rows 4–3 and row 2 is handled here.
		if (height % 2 != 0) {
			while (i < width) {
				int middle = pixelSource[height / 2 * width + i];
				pixelSource[height / 2 * width + i] = ((middle >> 16) & 0xff) | (middle & 0xff00ff00) | ((middle << 16) & 0xff0000);
				i++;
			}
		}
		return Bitmap.createBitmap(pixelSource, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Returns the linked program id, or 0 when compileShader returned 0 for either source or when
	 * linking failed.
	 */
	public static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShaderId = compileShader(vertexSource, 35633);
		Logger2.logDebug("OpenGL_Utility", "Vertex Shader ID:\n" + vertexShaderId);
		if (vertexShaderId == 0) {
			return 0;
		}
		int fragmentShaderID = compileShader(fragmentSource, 35632);
		Logger2.logDebug("OpenGL_Utility", "Fragment Shader ID:\n" + fragmentShaderID);
		if (fragmentShaderID == 0) {
			return 0;
		}
		int programId = GLES20.glCreateProgram();
		GLES20.glAttachShader(programId, vertexShaderId);
		checkGlError();
		GLES20.glAttachShader(programId, fragmentShaderID);
		checkGlError();
		GLES20.glLinkProgram(programId);
		checkGlError();
		int[] mLinkStatus = new int[1];
		GLES20.glGetProgramiv(programId, 35714, mLinkStatus, 0);
		// A link status of 1 means success. Otherwise the info log is written, both shaders and
		// the program are deleted, and 0 is returned.
		if (mLinkStatus[0] == 1) {
			return programId;
		}
		Logger2.logDebug("OpenGL_Utility", "Error while linking program:\n" + GLES20.glGetProgramInfoLog(programId));
		GLES20.glDeleteShader(vertexShaderId);
		GLES20.glDeleteShader(fragmentShaderID);
		GLES20.glDeleteProgram(programId);
		return 0;
	}

	public static int compileShader(String source, int type) {
		int shaderId = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shaderId, source);
		checkGlError();
		GLES20.glCompileShader(shaderId);
		checkGlError();
		// Outside debug mode the compile status is never queried, so the id is returned even if
		// compilation failed. In debug mode a failed shader is deleted by checkShaderCompiled.
		if (debugEnabled && !checkShaderCompiled(shaderId, type)) {
			return 0;
		}
		return shaderId;
	}

	/**
	 * Generates one texture on the unit passed to glActiveTexture, so index must be a texture-unit
	 * enum rather than a 0-based number. It sets filter and wrap parameters and uploads the
	 * bitmap. It then recycles the bitmap, so the caller must not use image afterwards, and
	 * returns the texture name.
	 */
	public static int loadTexture(Bitmap image, int index) {
		int[] texObj = new int[1];
		GLES20.glActiveTexture(index);
		GLES20.glGenTextures(1, texObj, 0);
		GLES20.glBindTexture(3553, texObj[0]);
		GLES20.glTexParameteri(3553, 10241, 9729);
		GLES20.glTexParameteri(3553, 10240, 9729);
		GLES20.glTexParameteri(3553, 10242, 33071);
		GLES20.glTexParameteri(3553, 10243, 33071);
		GLUtils.texImage2D(3553, 0, 6408, image, 5121, 0);
		image.recycle();
		return texObj[0];
	}

	public static int loadEtc1Texture(ETC1Util.ETC1Texture etcTexture, int index) {
		int[] texObj = new int[1];
		GLES20.glActiveTexture(index);
		GLES20.glGenTextures(1, texObj, 0);
		GLES20.glBindTexture(3553, texObj[0]);
		GLES20.glTexParameteri(3553, 10241, 9729);
		GLES20.glTexParameteri(3553, 10240, 9729);
		GLES20.glTexParameteri(3553, 10242, 10497);
		GLES20.glTexParameteri(3553, 10243, 10497);
		// The image size comes from the data buffer's capacity, and unlike loadTexture nothing is
		// released after the upload.
		GLES20.glCompressedTexImage2D(3553, 0, 36196, etcTexture.getWidth(), etcTexture.getHeight(), 0,  etcTexture.getData().capacity(),  etcTexture.getData());
		return texObj[0];
	}

	public static void checkEglError(EGL10 egl10) {
		if (debugEnabled) {
			int error = egl10.eglGetError();
			// Any code other than 12288 is logged as a warning.
			if (error != 12288) {
				Logger2.logWarn("OpenGL_Utility", "EGL error = 0x" + GLUtils.getEGLErrorString(error));
			}
		}
	}

	public static void checkGlError() {
		if (debugEnabled) {
			int gl_error = GLES20.glGetError();
			// glGetError returns one pending flag per call, so only that flag is reported here. An
			// invalid framebuffer operation also triggers a framebuffer status check.
			if (gl_error != 0) {
				Logger2.logWarn("OpenGL_Utility", "GL error = 0x" + Integer.toHexString(gl_error));
				switch (gl_error) {
					case GLES20.GL_INVALID_ENUM:
						Logger2.logError("OpenGL_Utility", "GL error = GL_INVALID_ENUM");
						return;
					case GLES20.GL_INVALID_VALUE:
						Logger2.logError("OpenGL_Utility", "GL error = GL_INVALID_VALUE");
						return;
					case GLES20.GL_INVALID_OPERATION:
						Logger2.logError("OpenGL_Utility", "GL error = GL_INVALID_OPERATION");
						return;
					case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
						Logger2.logError("OpenGL_Utility", "GL error = GL_INVALID_FRAMEBUFFER_OPERATION");
						checkFramebufferStatus();
						return;
					case GLES20.GL_OUT_OF_MEMORY:
						Logger2.logError("OpenGL_Utility", "GL error = GL_OUT_OF_MEMORY");
						return;
					default:
						return;
				}
			}
		}
	}

	public static void checkFramebufferStatus() {
		if (debugEnabled) {
			int status = GLES20.glCheckFramebufferStatus(36160);
			// Any status other than 36053 counts as a failure, but only the four listed ones are
			// logged.
			if (status != 36053) {
				switch (status) {
					case GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT /*36054*/:
						Logger2.logError("OpenGL_Utility", "FBO error = GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT");
						return;
					case GLES20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT /*36055*/:
						Logger2.logError("OpenGL_Utility", "FBO error = GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT");
						return;
					case GLES20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS /*36057*/:
						Logger2.logError("OpenGL_Utility", "FBO error = GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS");
						return;
					case GLES20.GL_FRAMEBUFFER_UNSUPPORTED /*36061*/:
						Logger2.logError("OpenGL_Utility", "FBO error = GL_FRAMEBUFFER_UNSUPPORTED");
						return;
					default:
						return;
				}
			}
		}
	}

	public static boolean checkShaderCompiled(int shader, int type) {
		int[] mCompiled = new int[1];
		GLES20.glGetShaderiv(shader, 35713, mCompiled, 0);
		// A nonzero status means the shader compiled. On failure the info log is written and the
		// shader is deleted, so its id is no longer valid.
		if (mCompiled[0] != 0) {
			return true;
		} else {
			Logger2.logError("OpenGL_Utility", "Could not compile shader " + type + ":");
			Logger2.logError("OpenGL_Utility", GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return false;
		}
	}
}
