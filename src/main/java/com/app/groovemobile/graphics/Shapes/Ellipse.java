package com.app.groovemobile.graphics.Shapes;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A circle given as x, y, z vertices, drawn as triangles. The vertices are copied at
 * construction, because EllipseRendererGL reuses its array for every ellipse it makes.
 */
public class Ellipse {

	private int color;
	private int vertexCount;
	private FloatBuffer vertexBuffer;

	public Ellipse(float[] vertices, int color) {
		this.color = color;
		vertexCount = vertices.length / 3;
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	public void draw(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 0.5f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
