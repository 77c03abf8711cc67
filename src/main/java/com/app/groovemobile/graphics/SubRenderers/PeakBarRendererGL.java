/*
 * Draws FFT bins as vertical bars rising from the bottom edge, each with a small peak marker that
 * jumps above a rising bar, holds for half a second, then sinks. onPreRender(GL10, FFTData) paces
 * frames to about 33 ms and creates the 14 peak Squares once, on the first non-null data. Then,
 * for each sampled bin, it builds a new bar Square from the bin's log magnitude and moves that
 * bin's peak marker. Apart from the colour phase and the timer, the peaks list is the only state
 * kept between frames; bars are rebuilt every frame.
 */
package com.app.groovemobile.graphics.SubRenderers;

import android.graphics.Color;

import com.app.groovemobile.graphics.AudioData;
import com.app.groovemobile.graphics.FFTData;
import com.app.groovemobile.graphics.Shapes.Square;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Will render Peak Bars in slide like motion
 * This will draw a byte[](fft[]) on a OpenGl Canvas as bars with falling peaks
 */
public class PeakBarRendererGL extends SubRenderer {
    
    //Color and Color Counter
    private int color = Color.BLUE;
    private float colorCounter = 0;
    
    //Used for frame rate
    private long startTime;
    private long endTime;
    private long dt;
    
    //List of peak markers, created on first render
    private ArrayList<Square> peaks;
    
    /**
     * Sets the render data type and starts the frame timer.
     */
    public PeakBarRendererGL() {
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
        // 1000/30 is integer division, so the budget is 33 ms; a frame that took 10 ms sleeps 23
        // ms, capping the rate near 30 per second.
        if(dt < (1000/30)) {
            try {
                Thread.sleep((1000/30) - dt);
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
                // Sized (length-768)*6 floats; only draw(GL10) reads this array, since the bar
                // loop builds its own Squares.
                mFFTPoints = new float[((data.bytes.length-768)*6)];
            }
            // Built once, on the first frame with data, so the x layout uses the array length seen
            // then.
            if(peaks==null){
                peaks = new ArrayList<Square>();
                float[] peak;
                // Fourteen markers, one per bin the loop below samples from a 1024-byte array,
                // each 0.08 wide and 0.03 tall, resting on the bottom edge at y -1 to -0.97.
                for(int bar=0;bar<14;bar++){
                    // x comes from ((bar*16-8)*2)/(length-790)-1; with 1024 bytes the divisor is
                    // 234, so bar 1 starts at 16/234-1, about -0.932.
                    peak = new float[12];
                    //Bottom Left Vertice
                    peak[0] = ((((((bar*16)-8)*2)/(float)(data.bytes.length-790))-1));//x
                    peak[1] = -1F;  //y
                    peak[2] = 0; //z
                    
                    //Bottom Right Vertice
                    peak[3] = (((((((bar*16)-8)*2)/(float)(data.bytes.length-790))-1)+.08f));//x
                    peak[4] = -1F;  //y
                    peak[5] = 0; //z
                    
                    //Top Left
                    peak[6] = (((((((bar*16)-8)*2)/(float)(data.bytes.length-790))-1)));//x
                    peak[7] = -.97F;
                    peak[8] = 0;
                    
                    //Top Right
                    peak[9] = (((((((bar*16)-8)*2)/(float)(data.bytes.length-790))-1)+.08f));//x
                    peak[10] = -.97f;
                    peak[11] = 0;
                    Square sq = new Square(peak, Color.BLUE);
                    //Add Peak to peaks
                    peaks.add(sq);
                }
            }
            //If coords exist assign coords from byte array
            if (mFFTPoints != null) {
               ArrayList<Square> sqs = new ArrayList<Square>();
               float rfk,ifk,magnitude;
               double testD;
               int count=0;
               int incre;
               // With 1024 bytes the bound is 511: i steps by 4 from 8 to 60, which is 14 bins,
               // then jumps to 511 and on to 987, ending the loop, so count runs 0..13 in step
               // with the peaks list.
               for(int i=8;i<data.bytes.length-513;i+=incre){
                   // Called once per bar, so each bar gets a colour 0.003 further along the cycle,
                   // and with 14 bars the phase advances 0.042 per frame.
                   cycleColor();
                   
                   rfk = data.bytes[i];
                   ifk = data.bytes[i + 1];
                   magnitude = ((rfk * rfk + ifk * ifk));
                   // Example: bytes 10 and 0 give magnitude 100, log10(99.3) of about 1.997, and a
                   // bar top of -1.1 + 1.997/4, about -0.60.
                   testD = Math.log10(magnitude - (double) .7f);
                   float[] NewPoints = new float[12];
                 
                   //Set Bottom Left Vertice
                   NewPoints[0] = (((((((count+1)*16)-8)*2)/(float)(data.bytes.length-790))-1));//x
                   // Bar count uses the same x formula as the marker built for bar count+1, and
                   // rises from y -1 to the log-based top.
                   NewPoints[1] = -1F;  //y
                   NewPoints[2] = 0; //z
                   
                   //Set Bottom Right Vertice
                   NewPoints[3] = (((((((count+1)*16)-8)*2)/(float)(data.bytes.length-790))-1)+.08f);//x
                   NewPoints[4] = -1F;  //y
                   NewPoints[5] = 0; //z
                 //Set Top Left Vertice
                   NewPoints[6] = (((((((count+1)*16)-8)*2)/(float)(data.bytes.length-790))-1));//x
                   NewPoints[7] = (float)(-1.1f+(testD/4));
                   NewPoints[8] = 0;
                   
                   //Set Top Right Vertice
                   NewPoints[9] = (((((((count+1)*16)-8)*2)/(float)(data.bytes.length-790))-1)+.08f);//x
                   NewPoints[10] = (float)(-1.1f+(testD/4));
                   NewPoints[11] = 0;
                    
                   // The marker for this bar is fetched by count; its index 4, the lower-right y,
                   // serves as the marker's current height.
                   Square sp = peaks.get(count);
                   float Hat = sp.vertices[4];
                   // When a sinking marker passes below the bar top, the next frame's Hat < Top
                   // branch lifts it back to 0.02 above the bar and restarts the hold; an exactly
                   // equal height changes nothing.
                   float Top = ((float)(-1.1f+(testD/4)));
   
                    //Top is higher then peak so move the peak above the bar, it cascades down later
                    if(Hat < Top){
                        // The marker's x is realigned to this bar and its y is set to span 0.02 to
                        // 0.05 above the bar top.
                        sp.vertices[0] = (((((((count+1)*16)-8)*2)/(float)(data.bytes.length-790))-1));
                        sp.vertices[1] = (.02f+(Top));
                        sp.vertices[2] = 0;
                        sp.vertices[3] = (((((((count+1)*16)-8)*2)/(float)(data.bytes.length-790))-1)+.08f);
                        sp.vertices[4] = (.02f+(Top));
                        sp.vertices[5] = 0; 
                        sp.vertices[6] = (((((((count+1)*16)-8)*2)/(float)(data.bytes.length-790))-1));
                        sp.vertices[7] = (.05f+(Top));
                        sp.vertices[8] = 0; 
                        sp.vertices[9] = (((((((count+1)*16)-8)*2)/(float)(data.bytes.length-790))-1)+.08f);
                        sp.vertices[10] = (.05f+(Top));
                        sp.vertices[11] = 0;
                        
                        // Peak records the marker's bottom edge, and TimePeekSet starts the 500 ms
                        // hold checked below.
                        sp.Peak = (.02f+(Top));
                        sp.color = color;
                        sp.TimePeekSet = System.currentTimeMillis();
                        // The vertices are edited in place, so the Square's buffer is refreshed
                        // after every change.
                        sp.UpdateBuffert();

                        
                        peaks.set(count, sp);
                    }
                    else if(Hat > Top){
                        // Only after a 500 ms hold does the marker sink, 0.01 per frame on each y,
                        // which is about 0.3 units per second at 30 frames.
                        if((System.currentTimeMillis()-sp.TimePeekSet)>500){
                            sp.vertices[0] = (((((((count+1)*16)-8)*2)/(float)(data.bytes.length-790))-1));
                            sp.vertices[1] = sp.vertices[1]-.01f;  //y
                            sp.vertices[2] = 0; //z
                       
                            sp.vertices[3] = (((((((count+1)*16)-8)*2)/(float)(data.bytes.length-790))-1)+.08f);
                            sp.vertices[4] = sp.vertices[4]-.01f;
                            sp.vertices[5] = 0; 
                            
                            sp.vertices[6] = (((((((count+1)*16)-8)*2)/(float)(data.bytes.length-790))-1));
                            sp.vertices[7] = sp.vertices[7]-.01f;
                            sp.vertices[8] = 0; 
                            
                            sp.vertices[9] = (((((((count+1)*16)-8)*2)/(float)(data.bytes.length-790))-1)+.08f);
                            sp.vertices[10] = sp.vertices[10]-.01f;
                            sp.vertices[11] = 0;
                            
                            sp.Peak-=.02f;
                        }
                        // Within the hold the marker stays put, but it still takes the current
                        // colour and has its buffer refreshed on every frame.
                        sp.color = color;
                        sp.UpdateBuffert();    
                        peaks.set(count, sp);
                    }
                   
                 //Bigger steps for less intensive rendering
                   if(i < 60) {
                       // Below i 60 the step is 4; at 60, i is forced to 511, and the next step of
                       // 476 takes it to 987.
                       incre = 4;
                   } else {
                       i = 511;
                       incre = 476;
                   }
                   
                   
                   // The bar is built after the peak update, in the colour cycleColor gave this
                   // bar.
                   Square sq = new Square(NewPoints, color);
                   sqs.add(sq);
                   count++;
               }
               
               // sqs holds only this frame's bars, so bars never carry over; they are drawn before
               // the peaks so the markers land on top.
               for(Square s: sqs){
                   s.draw(gl);
               }
               
               for(Square s: peaks){
                   s.draw(gl);
               }
            }
        }
    }
    
    @Override   
    public void onPreRender(GL10 gl, AudioData data) {
    }
    
    //Change Drawn Bar Color
    private void cycleColor() {
        // Each channel is 128*(1+sin) of the phase offset by 0, 2 and 4 radians; at phase 0 this
        // gives r 128, g 244 and b 31, with alpha fixed at 128.
        int r = (int) Math.floor(128 * (1 + Math.sin(colorCounter)));
        int g = (int) Math.floor(128 * (1 + Math.sin(colorCounter + 2)));
        int b = (int) Math.floor(128 * (1 + Math.sin(colorCounter + 4)));
        color = Color.argb(128, r, g, b);
        colorCounter += 0.003;
    }
    
    /**
     * Uploads mFFTPoints into a direct native-order buffer and draws it as line pairs in the
     * current colour at half alpha; the clear colour set here applies from the next glClear.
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
        gl.glDrawArrays(GL10.GL_LINES, 0, mFFTPoints.length / 3);
        
        //disable the vertices buffer
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
