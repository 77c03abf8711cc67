/*
 * Turns FFT bytes into a handful of randomly placed, coloured circles, each outlined as 180 short
 * segments, and keeps a rolling list of them so earlier circles stay on screen across frames.
 * onPreRender(GL10, FFTData) paces itself to about one frame per 99 ms and clears the frame. It
 * then builds one Ellipse per sampled frequency bin from that bin's log magnitude, appends it to
 * the list and draws the whole list. The vertex array mFFTPoints is shared state: the loop
 * rewrites it for each circle, and draw(GL10) uploads whatever it last holds.
 */
package com.app.groovemobile.graphics.SubRenderers;

import android.graphics.Color;

import com.app.groovemobile.graphics.AudioData;
import com.app.groovemobile.graphics.FFTData;
import com.app.groovemobile.graphics.Shapes.Ellipse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Will render Circle Graph in slide like motion
 *	This will draw a byte[](fft[]) on a OpenGl Canvas as circles
 */
public class EllipseRendererGL extends SubRenderer {
    
    //Color
    private int color;
    
    //Used for frame rate
    private long startTime;
    private long endTime;
    private long dt;
    
    
    /**
     * Circles kept between frames, oldest first; onPreRender appends to it and trims it so it
     * never holds more than 63 after an add.
     */
    ArrayList<Ellipse> rds= new ArrayList<Ellipse>();
    
    /**
     * Sets the render data type and starts the frame timer.
     */
    public EllipseRendererGL() {
        super();
        //Sets Render Data Type
        DataType = 2;
        
        startTime = System.currentTimeMillis();
    }
    
    
    
    
    @Override
    public void onPreRender(GL10 gl, FFTData data) {

       //Handles FPS
        endTime = System.currentTimeMillis();
        dt = endTime - startTime;
        // Sleeps off the rest of a 99 ms budget measured from the last restart of the timer; for
        // example, 40 ms elapsed gives a 59 ms sleep, so frames come no faster than about ten per
        // second.
        if(dt < 99) {
            try {
                Thread.sleep(99 - dt);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Restarted after the sleep, so the next budget counts render time plus any wait between
        // calls.
        startTime = System.currentTimeMillis();
        
        //Clear Back Ground and Load Identity Matrix
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        
        
        if(data!=null){
            //Check for coords in array less than data coords
            if(mFFTPoints==null || mFFTPoints.length<((data.bytes.length-768)*6)){
                mFFTPoints = new float[((data.bytes.length-768)*6)];
            }
            //If coords exist assign coords from byte array
            if (mFFTPoints != null) {
                // The buffer is replaced here on every frame with 2160 floats, exactly 180
                // segments of two xyz vertices, which is what the circle loop below fills.
                mFFTPoints = new float[(6*360)];
                //Used For Decibels
                float rfk,ifk,dbValue,logMinus;
               
               // Samples every 31st complex bin; with a 1024-byte array the bound is 256 - 7 =
               // 249, so i runs 1, 32, 63, ..., 218 and eight circles are made.
               for(int i=1;i<(data.bytes.length/4)-7;i+=31){
               
                   // Bin i is read as a real/imaginary byte pair at i*2 and i*2+1.
                   rfk = data.bytes[i*2];
                   ifk = data.bytes[(i*2) + 1];
                   dbValue = ((rfk*rfk)+(ifk*ifk));					//Find Magnitude.
                   dbValue = 75 * (float) Math.log10(dbValue);			//Amplitude of Relationship
                   logMinus = (float) Math.log10(((rfk*rfk)+(ifk*ifk)) - (double) .7f);
                   // nextInt(200) gives 0..199, so X and Y each start in the range -0.5..1.49
                   // before the shifts below.
                   float X = ((new Random().nextInt(200)+50)-100)/100f;
                   float Y = ((new Random().nextInt(200)+50)-100)/100f;
                   // Example: bytes 10 and 0 give magnitude 100, log10 of 2, dbValue 150 and a
                   // radius of 0.15.
                   float Radius = dbValue/1000f;
                   // A zero magnitude makes log10 return negative infinity, so the radius is
                   // zeroed and that circle collapses to a point.
                   if(Radius==Float.NEGATIVE_INFINITY || Radius==Float.POSITIVE_INFINITY){
                       Radius=0;
                   }
                   
                   // The colour depends only on the bin index, one fixed colour per sampled bin;
                   // any index not listed is drawn black.
                   if(i==1){
                       color=Color.CYAN;
                   }
                   else if(i==32){
                       color=Color.GREEN;
                   }
                   else if(i==63){
                       color = Color.RED;
                   }
                   else if(i==94){
                       color=Color.MAGENTA;
                   }
                   else if(i==125){
                       color=Color.LTGRAY;
                   }
                   else if(i==156){
                       color=Color.BLUE;
                   }
                   else if(i==187){
                       color=Color.YELLOW;
                   }
                   else if(i==218){
                       color=Color.WHITE;
                   }
                   else if(i==249){
                       color=Color.parseColor("#FFEBA01B");
                   }
                   else{
                       color=Color.BLACK;
                   }
                   
                   // Negative offsets are shifted by 0.216 and the rest by 0.1; with the -1
                   // applied to each vertex, the centre ends up between -1.284 and 0.59 on each
                   // axis.
                   if(X<0){
                       X = X + (0.216f);
                   }
                   else{
                       X = X + (0.1f);
                   }
                   
                   if(Y<0){
                       Y = Y + (0.216f);
                   }
                   else{
                       Y = (float) (Y + 0.1);
                   }
                   
                   //Draw Circles/Pacmans
                   for(int j=0;j<180;j++){
                       //Start
                       float xStart=(float)(X+(Radius*Math.cos(j*2)));
                       // Angles are whole radians, not degrees: segment j runs from 2j to 2j+1
                       // radians, so each chord spans one radian and successive chords wrap around
                       // the circle many times.
                       float yStart=(float)(Y+(Radius*Math.sin(j*2)));
                       //Stop
                       float xStop=(float)(X+(Radius*Math.cos((j*2)+1)));
                       float yStop=(float)(Y+(Radius*Math.sin((j*2)+1)));
                       
                       
                       
                           //Start
                           //1(x,y,z)
                           mFFTPoints[0+(j*6)] = xStart-1;
                           // Segment j occupies floats 6j..6j+5, start vertex then stop vertex,
                           // each shifted by -1 on x and y.
                           mFFTPoints[1+(j*6)] = yStart-1;
                           mFFTPoints[2+(j*6)] = 0f;
                           
                           //Stop
                           //2(x,y,z)
                           mFFTPoints[3+(j*6)] = xStop-1;
                           mFFTPoints[4+(j*6)] = yStop-1;
                           mFFTPoints[5+(j*6)] = 0f;
                       
                   }
                   
                   // The same mFFTPoints array is passed for every circle in the frame and is
                   // rewritten on the next pass of the loop.
                   Ellipse roud = new Ellipse(mFFTPoints,color);
                   
                   rds.add(roud);
                   // Once the list reaches 64 the oldest circle is dropped, keeping at most 63.
                   if(rds.size()==64){
                       rds.remove(0);
                   }
                }
               
               
               // Draws every stored circle, including those from earlier frames, so circles linger
               // until they are trimmed.
               for(Ellipse r: rds){
                   r.draw(gl);
               }
            }
        }
    }

    @Override
    public void onPreRender(GL10 gl, AudioData data) {
    }
    
    
    /**
     * Uploads the current mFFTPoints into a direct native-order buffer and draws it as triangles
     * in the field colour at half alpha; the clear colour set here takes effect on the next
     * glClear.
     */
    public void draw(GL10 gl) {
        ByteBuffer vbb = ByteBuffer.allocateDirect(mFFTPoints.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        
        vertexBuffer.put(mFFTPoints);
        vertexBuffer.position(0);
        
        //enable arrays
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        //color
        int blue = Color.blue(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int a = Color.alpha(color);
        
        //Clear Background color
        gl.glClearColor(0,0,0,0.5f);
        
        //(Red,Green,Blue,Alpha)
        gl.glColor4f((float) red/255, (float) green/255, (float) blue/255, 0.5f);
        
        //Set vertex pointer
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        
        //Set Line Width
        gl.glLineWidth(2f);
        
        //Draw Points and Render
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, mFFTPoints.length / 3);
        
        //disable the vertices buffer
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
