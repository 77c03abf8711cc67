package com.app.groovemobile.graphics.SubRenderers;

import android.graphics.Color;

import com.app.groovemobile.graphics.AudioData;
import com.app.groovemobile.graphics.FFTData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Will render line Graph in slide like motion
 * This will draw a byte[](waveform[]) on a OpenGl Canvas in lines
 */
public class LineRendererGL extends SubRenderer {

    private int color;
    private float colorCounter = 0;
    
    /**
     * Sets the render data type.
     */
    public LineRendererGL() {
        super();
        // Takes waveform data, not FFT data.
        DataType = 1;
    }

    @Override
    public void onPreRender(GL10 gl, FFTData data) {
        
    }
    
    //Change Color of Wave Form
    private void cycleColor() {
        int r = (int) Math.floor(128 * (1 + Math.sin(colorCounter)));
        int g = (int) Math.floor(128 * (1 + Math.sin(colorCounter + 2)));
        int b = (int) Math.floor(128 * (1 + Math.sin(colorCounter + 4)));
        color = Color.argb(128, r, g, b);
        // At .005 per frame a full color turn takes 2π/.005 ≈ 1257 frames.
        colorCounter += 0.005;
    }

    @Override
    public void onPreRender(GL10 gl, AudioData data) {
        //Clear Back Ground and Load Identity Matrix
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        
        if (data!=null){
            //Check for coords in array less than data coords
            if (mPoints == null || mPoints.length < data.bytes.length * 6) {
                mPoints = new float[data.bytes.length * 6];
            }
            //If coords exist assign coords from byte array
            if (mPoints != null) {
                cycleColor();
                // Stops two short of the end because i+1 is read.
                for (int i = 0; i < data.bytes.length-2; i++) {
                    
                    //(2*HeightOfObj)/MobileWidth - 1
                    if(i>=120 && i<=data.bytes.length-121){
                        // x maps index 0..length-1 onto -1..1.
                        mPoints[i * 6] =(((i * 2f) / (data.bytes.length - 1)) - 1);        //x
                        // Casting b+128 back to byte moves the stored midpoint (-128 signed) to 0,
                        // then scales by 2/3. Stored -1 gives 127 and y ≈ .66; stored 0 gives -128
                        // and y ≈ -.67. The +1 and -1 cancel.
                        mPoints[i * 6 + 1] =(((((byte) (data.bytes[i] + 128)) * (2f / 3f) / 128) + 1) - 1);         //y
                        mPoints[i * 6 + 2] = 0; //z
                    
                        mPoints[i * 6 + 3] = ((((i + 1) * 2f) / (data.bytes.length - 1)) - 1);            //x
                        mPoints[i * 6 + 4] =  (((((byte) (data.bytes[i + 1] + 128)) * (2f / 3f) / 128) + 1) - 1);   //y
                        mPoints[i * 6 + 5] = 0; //z    
                    }else{
                        try{
                        //Damp the wave form towards both edges
                        int divide;
                        if(i<125){
                            // Integer division makes the damping stepwise: i=0 divides by 13, i=5
                            // by 12, i=119 by 1. The right side does the same using distance from
                            // the last index.
                            divide = (130 - (i))/10;
                        }
                        else{
                            divide = (130 - ((data.bytes.length-1)-i))/10;
                        }
                        
                        // divide reaches 0 once the distance from an edge passes 120, which only
                        // happens with short buffers.
                        if (divide == 0) {
                            divide = 1;
                        }
                        
                        //HeightOfObject = 1
                        mPoints[i * 6] =(((i * 2f) / (data.bytes.length - 1)) - 1);         //x
                        mPoints[i * 6 + 1] =(((((byte) (data.bytes[i] + 128)) * (2f / 3f) / 128) + 1) - 1)/divide;          //y
                        mPoints[i * 6 + 2] = 0; //z
                        
                        mPoints[i * 6 + 3] = ((((i + 1) * 2f) / (data.bytes.length - 1)) - 1);             //x
                        mPoints[i * 6 + 4] =  (((((byte) (data.bytes[i + 1] + 128)) * (2f / 3f) / 128) + 1) - 1)/divide;    //y
                        mPoints[i * 6 + 5] = 0;//z    
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    
                    
                    }
                    
                }
               // This renderer draws itself directly rather than through shape objects.
               draw(gl);
            }
        }
    }
    public void draw(GL10 gl) {
        //Screen corner vertices (unused)
        float vertices[] = {
                1.0f, 1.0f, 0.0f, // v0
                -1.0f, 1.0f, 0.0f, // v1
                1.0f, -1.0f, 0.0f, // v2
                -1.0f, -1.0f, 0.0f,    // v3
        };
        
        // A direct buffer in native order is rebuilt on every draw for GL to read.
        ByteBuffer vbb = ByteBuffer.allocateDirect(mPoints.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        
        vertexBuffer.put(mPoints);
        vertexBuffer.position(0);
        
        //enable arrays
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        //Clear Background color
        gl.glClearColor(0,0,0,0.5f);
        
        //color
        int blue = Color.blue(color);
        int red = Color.red(color);
        int green = Color.green(color);
        
        //(Red,Green,Blue,Alpha)
        gl.glColor4f((float) red/255, (float) green/255, (float) blue/255, 0.5f);
        
        //Set vertex pointer
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        //Set Line Width
        gl.glLineWidth(1f);
        
        //Draw Points and Render
        gl.glDrawArrays(GL10.GL_LINES, 0, mPoints.length/3);
        
        
        //disable the vertices buffer
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
