/*
 * Draws waveform capture buffers as a ring. Each sample becomes a point on a circle whose radius
 * grows with its amplitude, and neighbouring points are joined by line segments. From frame to
 * frame, the whole ring slowly pulses and cycles through colours. onPreRender builds the segments
 * through toPolar and advances the colour and pulse phases once per frame, then draw uploads the
 * segments and draws them.
 */
package com.app.groovemobile.graphics.SubRenderers;

import android.graphics.Color;

import com.app.groovemobile.graphics.AudioData;
import com.app.groovemobile.graphics.FFTData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class CircleRendererGL extends com.app.groovemobile.graphics.SubRenderers.SubRenderer {
	
	private int color;
	/**
	 * Phase for cycleColor. It rises by 0.005 per frame and is never reset.
	 */
	private float colorCounter = 1;
	/**
	 * Phase of the pulse applied in toPolar, advanced by 0.01 per frame.
	 */
	float modulation = 0;
	/**
	 * Share of the radius that pulses with modulation; the rest stays fixed.
	 */
	float modulationStrength = 0.4f;
	/**
	 * Share of the base radius that follows sample amplitude.
	 */
	float aggresive = .33f;
	
	public CircleRendererGL()
	{
		// renders waveform data
		this.DataType = 1;
	}

	@Override
	public void onPreRender(GL10 gl, FFTData data) {
	}
	
	/**
	 * Three sine waves offset by 2 and 4 radians are each mapped to 0..256 and floored. For
	 * example, colorCounter 1 gives r=235, g=146 and b=5.
	 */
	private void cycleColor() {
		int r = (int) Math.floor(Math.sin(colorCounter) * 128 + 128);
		int g = (int) Math.floor(Math.sin(colorCounter + 2) * 128 + 128);
		int b = (int) Math.floor(Math.sin(colorCounter + 4) * 128 + 128);
		this.color = Color.argb(128, r, g, b);
		colorCounter += 0.005;
	}
	
	@Override
	public void onPreRender(GL10 gl, AudioData data) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        
        if(data.bytes != null)
        {
        	if (mPoints == null || mPoints.length < data.bytes.length * 6) {
    			mPoints = new float[data.bytes.length * 6];
            }
        	
            if (mPoints != null)
            {
            	cycleColor();
            	// Each pass builds one segment from sample i to sample i+1, so length-1 segments
            	// fill the first (length-1)*6 floats.
            	for (int i = 0; i < data.bytes.length-1; i++) {
            		float[] cartPoint;
            		if (i < data.bytes.length - 1) {
            			 // Adding 128 and casting back to byte recentres the unsigned 8-bit
            			 // waveform on zero. Amplitude then runs from 0.5 to about 1.5, with the
            			 // unsigned value 128 at 1.
            			 cartPoint = new float[]{
                         		 i / (float) (data.bytes.length - 1),
                         		 1 + (byte) (data.bytes[i] + 128) * 1f / (256)};
            		}
            		else
            		{
            			 cartPoint = new float[]{
                         		 i / (float) (data.bytes.length - 1),
                         		 1 + (byte) (data.bytes[0] + 128) * 1f / (256)};
            		}
            		
            		 float[] polarPoint = toPolar(cartPoint);
                     // toPolar centres the ring at (1,1), and subtracting 1 moves it to the screen
                     // centre in normalized coordinates.
                     mPoints[i * 6] = polarPoint[0] - 1;
                     mPoints[i * 6 + 1] = polarPoint[1] - 1;
                     mPoints[i * 6 + 2] = 0f;
                     float[] cartPoint2;
                     if (i < data.bytes.length - 1) {
                    	  cartPoint2 = new float[]{
                         		 (i + 1) / (float) (data.bytes.length - 1),
                         		 1 + (byte) (data.bytes[i+ 1] + 128) * 1f / (256)};
                     }
                     else
                     {
                    	 cartPoint2 = new float[]{
                              		 (i + 1) / (float) (data.bytes.length - 1),
                              		 1 + (byte) (data.bytes[1] + 128) * 1f / (128)};
                     }
                 
            		 float[] polarPoint2 = toPolar(cartPoint2);
                     mPoints[i * 6 + 3] = polarPoint2[0] -1;
                     mPoints[i * 6 + 4] = polarPoint2[1] - 1;
                     mPoints[i * 6 + 5] = 0f;
                }
            	 // Advanced once per frame after every point is placed, so the whole ring shares
            	 // one pulse phase.
            	 modulation += 0.01;
                 draw(gl);
            }
        }
	}
	 
	 /**
	     * Maps a point (position along the circle, amplitude) onto a
	     * modulated circle centred at (1, 1).
	     *
	     * @param cartesian { position, amplitude }
	     * @return float[] { x, y }
	     */
	    private float[] toPolar(float[] cartesian) {
	        // Worked example: amplitude 1 gives a base radius of 0.67+0.165=0.835. The pulse
	        // factor runs from 0.68 (sine -1) to 1.08 (sine 1), so the radius spans about 0.57 to
	        // 0.90. Position 0 lands at the top, because x uses sine and y uses cosine, and larger
	        // positions move clockwise.
	        double cX = 1;
	        double cY = 1;
	        double angle = cartesian[0] * 2 * Math.PI;
	    	double radius = 1f * (1f-aggresive) + aggresive * cartesian[1] / 2;
	        radius *= (1f - modulationStrength) + modulationStrength * (1.4 + Math.sin(modulation)) / 2;
	        
	        return new float[] {
	        		(float) (Math.sin(angle) * radius + cX),
	        		(float) (Math.cos(angle) * radius + cY)
	        	};
	    }
	 
	 public void draw(GL10 gl) {
		  
		  float[] distr = {1, 1, 0,
          		  -1, 1, 0,
          		  1, -1, 0,
          		  -1, -1, 0};
		   
	        // put floats in byte buffer
	        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(mPoints.length * 4);
	        // A new direct buffer in native order is filled from the whole mPoints array on every
	        // frame.
	        vertexByteBuffer.order(ByteOrder.nativeOrder());
	        vertexBuffer = vertexByteBuffer.asFloatBuffer();
	        vertexBuffer.put(mPoints);
	        vertexBuffer.position(0);
	       
	        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	 
	        gl.glClearColor(0, 0, 0, 0.5f);
            
	        int blue = Color.blue(this.color);
	        int red = Color.red(this.color);
	        int green = Color.green(this.color);
	        // The colour comes from cycleColor, but the line alpha is fixed at 0.5 rather than
	        // taken from it.
	        gl.glColor4f(red/255f, green/255f, blue/255f, 0.5f);
	        
	        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

	        
	        gl.glLineWidth(5.0f);
	        // Draws mPoints.length / 3 vertices, two per six-float segment, each pair as its own
	        // line piece.
	        gl.glDrawArrays(GL10.GL_LINES, 0, mPoints.length / 3);
	        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    }
}
