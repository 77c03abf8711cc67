/*
 * Draws FFT capture buffers as a row of vertical lines across the screen, one line per byte pair,
 * and each line's height follows the logarithm of that pair's squared magnitude. onPreRender
 * clears the frame, fills the vertex array and calls draw, which uploads the array and issues a
 * single line draw.
 */
package com.app.groovemobile.graphics.SubRenderers;

import android.graphics.Color;

import com.app.groovemobile.graphics.AudioData;
import com.app.groovemobile.graphics.FFTData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class BarGraphRendererGL extends com.app.groovemobile.graphics.SubRenderers.SubRenderer {

	private int color;
	
	public BarGraphRendererGL(int color)
	{
		// renders FFT data
		this.DataType = 2;
		this.color = color;
		
	}

	@Override
	public void onPreRender(GL10 gl, AudioData data) {
	}
	
	@Override
	public void onPreRender(GL10 gl, FFTData data) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        
        if(data != null)
        {
        	// Only the first length minus 768 bytes are used. The array grows to six floats per
        	// used byte and is reused while it is large enough.
        	if (mFFTPoints == null || mFFTPoints.length < (data.bytes.length -768) * 6) {
    			mFFTPoints = new float[(data.bytes.length -768) * 6];
            }
        	
            if (mFFTPoints != null)
            {
            	for (int i = 0; i < (data.bytes.length -768); i+=2)
            	{
            		byte rfk = data.bytes[i];
            		byte ifk = data.bytes[i+1];
            		// Worked example: bytes 10 and 0 give a magnitude of 100, and log10(99.3) is
            		// about 1.997, so the line runs from y=-1 up to -1.1+0.499, about -0.60.
            		float magnitude = (rfk * rfk + ifk * ifk);
                    double testD = Math.log10((double)magnitude-.7f);
            		// x spreads pairs from -1 towards 1. With 1024 bytes, 256 are used, and the
            		// pair at i=128 sits at x=0.
            		mFFTPoints[i * 6] =     2.0f * i / ((data.bytes.length -768)) - 1;
            		mFFTPoints[i * 6 + 1] = -1f;
            		mFFTPoints[i * 6 + 2] = 0.0f;
            		mFFTPoints[i * 6 + 3] = 2.0f * i / ((data.bytes.length -768)) - 1;
            		mFFTPoints[i * 6 + 4] = (float) (-1.1f+(testD/4));
            		mFFTPoints[i * 6 + 5] = 0.0f;
            	}
            	draw(gl);
            }
        }
	}
	
	 public void draw(GL10 gl) {
	        // put floats in byte buffer
	        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(mFFTPoints.length * 4);
	        // Native byte order lets GL read the floats exactly as they were written.
	        vertexByteBuffer.order(ByteOrder.nativeOrder());
	        vertexBuffer = vertexByteBuffer.asFloatBuffer();
	        vertexBuffer.put(mFFTPoints);
	        vertexBuffer.position(0);
	       
	        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            
	        int blue = Color.blue(this.color);
	        int red = Color.red(this.color);
	        int green = Color.green(this.color);
	        int alpha = Color.alpha(this.color);
	        gl.glClearColor(0, 0, 0, 0.5f);
	        // The line alpha is fixed at 0.5 whatever the colour's own alpha is.
	        gl.glColor4f(red/255f, green/255f, blue/255f, 0.5f);
	        
	        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
	        
	       

	        gl.glLineWidth(2.0f);
	        // Each vertex is three floats, and GL_LINES joins consecutive vertex pairs, so every
	        // six floats make one line.
	        gl.glDrawArrays(GL10.GL_LINES, 0, mFFTPoints.length / 3);
	        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    }
}
