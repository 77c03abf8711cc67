/*
 * Runs each visualiser sub-renderer through GlRenderer and observes the frame through a GL10
 * proxy. The proxy records each glDrawArrays call as its mode and vertex count and keeps the last
 * buffer passed to glVertexPointer. Every other GL call does nothing. The tests check that every
 * renderer draws, that a renderer waits for its own kind of capture, that a queued renderer draws
 * on the next frame, and that the circle's segments join end to start.
 */
package com.app.groovemobile.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.groovemobile.graphics.SubRenderers.BarGraphRendererGL;
import com.app.groovemobile.graphics.SubRenderers.CircleBarRendererGL;
import com.app.groovemobile.graphics.SubRenderers.CircleRendererGL;
import com.app.groovemobile.graphics.SubRenderers.DualBarsRendererGL;
import com.app.groovemobile.graphics.SubRenderers.EllipseRendererGL;
import com.app.groovemobile.graphics.SubRenderers.PeakBarRendererGL;
import com.app.groovemobile.graphics.SubRenderers.SubRenderer;
import com.app.groovemobile.graphics.SubRenderers.LineRendererGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The visualiser: GlRenderer hands each frame the capture its renderer draws.
 */
@RunWith(RobolectricTestRunner.class)
public class GlRendererTest {
	private final List<String> draws = new ArrayList<String>();
	private FloatBuffer vertices;
	/**
	 * A dynamic proxy implements every GL10 method at once and returns null from each call.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("glDrawArrays"))
					draws.add((args[0].equals(GL10.GL_LINES) ? "lines " : "other ") + args[2]);
				else if (method.getName().equals("glVertexPointer"))
					vertices = (FloatBuffer) args[3];
				return null;
			});

	@Test
	public void everyRendererDrawsWhatItIsGiven() {
		byte[] wave = new byte[1024], fft = new byte[1024];
		for (int i = 0; i < wave.length; i++) {
			// Both the waveform and the FFT bytes are filled, so each renderer has data of
			// whichever kind it reads.
			wave[i] = (byte) (128 + 100 * Math.sin(i / 10.0));
			fft[i] = (byte) (i % 50);
		}
		for (SubRenderer r : new SubRenderer[] { new BarGraphRendererGL(0xff33b5e5), new CircleBarRendererGL(),
				new CircleRendererGL(), new DualBarsRendererGL(), new EllipseRendererGL(), new LineRendererGL(),
				new PeakBarRendererGL() }) {
			GlRenderer renderer = new GlRenderer(r, null);
			renderer.setAudioData(new AudioData(wave));
			renderer.setFFTData(new FFTData(fft));
			// Cleared for each renderer so the size check sees only that renderer's draws.
			draws.clear();
			renderer.onDrawFrame(gl);
			assertTrue(r.getClass().getSimpleName(), draws.size() > 0);
		}
	}

	@Test
	public void eachRendererDrawsItsOwnCapture() {
		GlRenderer renderer = new GlRenderer(new LineRendererGL(), null);
		byte[] fft = new byte[1024];
		fft[2] = 100; // one loud bin: the second bar
		renderer.setFFTData(new FFTData(fft));
		renderer.onDrawFrame(gl);
		assertEquals("the waveform renderer waits for a waveform", 0, draws.size());

		renderer.queueSubRenderer(new CircleBarRendererGL());
		renderer.onDrawFrame(gl);
		// a bar per bin of the lower half: 256 bars of two vertices
		assertEquals(Arrays.asList("lines 512"), draws);
		// A bar is two vertices of three floats, six floats in all, so position 6 is the second
		// bar, the one for the loud byte at fft[2].
		float[] bar = new float[6];
		vertices.position(6);
		vertices.get(bar);
		double inner = Math.hypot(bar[0], bar[1]), outer = Math.hypot(bar[3], bar[4]);
		assertEquals(0.4, inner, 1e-6);
		// With only the real part at 100, the squared magnitude is 10000 and its log10 is 4, so
		// the bar reaches 0.4 + 4/9, about 0.844, from the centre.
		assertEquals(0.4 + Math.log10(10000) / 9, outer, 1e-6);
		// Position 12 is the third bar, whose bin holds only zeros.
		vertices.position(12);
		vertices.get(bar);
		assertEquals("a silent bin draws no bar", Math.hypot(bar[0], bar[1]), Math.hypot(bar[3], bar[4]), 1e-6);
	}

	@Test
	public void theCircleIsOneUnbrokenLine() {
		byte[] wave = new byte[64];
		for (int i = 0; i < wave.length; i++)
			wave[i] = (byte) (128 + 100 * Math.sin(i / 5.0));
		GlRenderer renderer = new GlRenderer(new CircleRendererGL(), null);
		renderer.setAudioData(new AudioData(wave));
		renderer.onDrawFrame(gl);
		// Room for 64 segments of six floats; the loop compares the end of segment i with the
		// start of segment i + 1 for i up to 61.
		float[] v = new float[wave.length * 6];
		vertices.position(0);
		vertices.get(v);
		// each segment ends where the next one starts
		for (int i = 0; i + 2 < wave.length; i++) {
			// Floats 3 and 4 of a segment are its end x and y, and floats 6 and 7 are the next
			// segment's start x and y.
			assertEquals(v[i * 6 + 3], v[i * 6 + 6], 1e-6);
			assertEquals(v[i * 6 + 4], v[i * 6 + 7], 1e-6);
		}
	}
}
