package com.app.groovemobile.graphics.Shapes;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A quad of four x, y, z vertices in the order bottom-left, bottom-right, top-left, top-right,
 * drawn as a triangle strip (counter-clockwise, so it survives GL_CULL_FACE). Callers may edit
 * vertices in place and then call UpdateBuffert.
 */
public class Square {

	public float[] vertices;
	public int color;
	public float Peak;
	public long TimePeekSet;

	private FloatBuffer vertexBuffer;

	public Square(float[] vertices, int color) {
		this.vertices = vertices;
		this.color = color;
		UpdateBuffert();
	}

	/**
	 * Rebuilds the GL vertex buffer from vertices.
	 */
	public void UpdateBuffert() {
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
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
