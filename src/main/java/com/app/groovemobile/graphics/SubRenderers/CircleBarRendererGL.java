package com.app.groovemobile.graphics.SubRenderers;

import android.graphics.Color;

import com.app.groovemobile.graphics.AudioData;
import com.app.groovemobile.graphics.FFTData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws FFT data as bars standing out from a circle, one per frequency bin of the lower half,
 * in a slowly cycling colour.
 */
public class CircleBarRendererGL extends SubRenderer {

	private int color;
	private float colorCounter = 0;
	// Radius of the circle the bars stand on
	private float radius = 0.4f;

	public CircleBarRendererGL() {
		super();
		// renders FFT data
		DataType = 2;
	}

	@Override
	public void onPreRender(GL10 gl, AudioData data) {
	}

	private void cycleColor() {
		int r = (int) Math.floor(128 * (1 + Math.sin(colorCounter)));
		int g = (int) Math.floor(128 * (1 + Math.sin(colorCounter + 2)));
		int b = (int) Math.floor(128 * (1 + Math.sin(colorCounter + 4)));
		color = Color.argb(128, r, g, b);
		colorCounter += 0.005;
	}

	@Override
	public void onPreRender(GL10 gl, FFTData data) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();

		if (data != null && data.bytes != null) {
			// Bytes come in real/imaginary pairs; the lower half of the bins makes the bars.
			int bars = data.bytes.length / 4;
			if (mFFTPoints == null || mFFTPoints.length < bars * 6) {
				mFFTPoints = new float[bars * 6];
			}
			cycleColor();
			for (int i = 0; i < bars; i++) {
				byte rfk = data.bytes[i * 2];
				byte ifk = data.bytes[i * 2 + 1];
				float magnitude = (rfk * rfk + ifk * ifk);
				// log10 of the squared magnitude runs 0..4.5; an empty bin draws no bar.
				float length = magnitude > 1 ? (float) Math.log10(magnitude) / 9f : 0f;
				double angle = 2 * Math.PI * i / bars;
				float sin = (float) Math.sin(angle);
				float cos = (float) Math.cos(angle);
				mFFTPoints[i * 6] = sin * radius;
				mFFTPoints[i * 6 + 1] = cos * radius;
				mFFTPoints[i * 6 + 2] = 0f;
				mFFTPoints[i * 6 + 3] = sin * (radius + length);
				mFFTPoints[i * 6 + 4] = cos * (radius + length);
				mFFTPoints[i * 6 + 5] = 0f;
			}
			draw(gl, bars * 2);
		}
	}

	public void draw(GL10 gl, int vertexCount) {
		ByteBuffer vbb = ByteBuffer.allocateDirect(mFFTPoints.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(mFFTPoints);
		vertexBuffer.position(0);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glClearColor(0, 0, 0, 0.5f);
		gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 0.5f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glLineWidth(3f);
		gl.glDrawArrays(GL10.GL_LINES, 0, vertexCount);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
