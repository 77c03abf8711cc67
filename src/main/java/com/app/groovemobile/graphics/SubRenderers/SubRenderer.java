package com.app.groovemobile.graphics.SubRenderers;

import android.opengl.GLSurfaceView;

import com.app.groovemobile.graphics.AudioData;
import com.app.groovemobile.graphics.FFTData;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of every visualiser drawn by GlRenderer. DataType says which capture a renderer draws:
 * 1 = waveform, 2 = FFT. GlRenderer passes each frame's capture to render, which hands it to the
 * renderer's onPreRender.
 */
public abstract class SubRenderer {

	public int DataType;

	protected float[] mPoints;
	protected float[] mFFTPoints;
	protected FloatBuffer vertexBuffer;

	protected GLSurfaceView mView;
	protected AudioData mAudioData;
	protected FFTData mFFTData;

	public void setView(GLSurfaceView view) {
		mView = view;
	}

	/**
	 * Keeps the latest waveform capture.
	 */
	public void setAudioData(AudioData data) {
		mAudioData = data;
	}

	/**
	 * Keeps the latest FFT capture.
	 */
	public void setFFTData(FFTData data) {
		mFFTData = data;
	}

	public void render(GL10 gl, AudioData data) {
		onPreRender(gl, data);
	}

	public void render(GL10 gl, FFTData data) {
		onPreRender(gl, data);
	}

	public abstract void onPreRender(GL10 gl, AudioData data);

	public abstract void onPreRender(GL10 gl, FFTData data);
}
