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
 * Will render Dual Graph Bars in slide like motion
 *	This will draw a byte[](fft[]) on a OpenGl Canvas as mirrored bars
 */
public class DualBarsRendererGL extends SubRenderer {
    
    //Color and Color Counter
    private int color = Color.BLUE;
    private float colorCounter = 0;
    
    //Used for frame rate
    private long startTime;
    private long endTime;
    private long dt;
    
    //Peak list, not used by this renderer
    private ArrayList<Square> peaks;
    
    /**
     * Sets the render data type and starts the frame timer.
     */
    public DualBarsRendererGL() {
        super();
        //Sets Render Data Type
        DataType = 2;
        
        // Starting the timer here means the first frame's wait is measured from construction.
        startTime = System.currentTimeMillis();
    }
    
    @Override
    public void onPreRender(GL10 gl, FFTData data) {

       //Handles FPS
        endTime = System.currentTimeMillis();
        dt = endTime - startTime;
        // 1000/30 is integer division, so this is 33 ms. A faster frame sleeps out the rest, which
        // holds the rate near 30 fps. An interrupt is only logged and the wait is skipped.
        if(dt < (1000/30)) {
            try {
                Thread.sleep((1000/30) - dt);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reset after the sleep so the next frame's dt counts only the work done outside this
        // wait.
        startTime = System.currentTimeMillis();
        
        //Clear Back Ground and Load Identity Matrix
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        
        
        if(data!=null){
            //Check for coords in array less than data coords
            if(mFFTPoints==null || mFFTPoints.length<((data.bytes.length-790)*12)){
                mFFTPoints = new float[((data.bytes.length-790)*12)];
            }
            //If coords exist assign coords from byte array
            if (mFFTPoints != null) {
               // Called once per frame, so every bar in a frame gets the same color.
               cycleColor();
               float rfk,ifk,magnitude;
               double testD;
               int incre=2;
               int count=0;
               ArrayList<Square> sqs = new ArrayList<Square>();
               // The step is 1 for i=2..48, 2 for 49..57, then 114 from 59 on. With 1024 bytes the
               // limit is 511, which gives 47+5+4 = 56 bars. i+1 is also read, and the limit keeps
               // both reads in range.
               for(int i=2;i<data.bytes.length-513;i+=incre){
                   
                   rfk = data.bytes[i];
                   ifk = data.bytes[i + 1];
                   magnitude = ((rfk * rfk + ifk * ifk));
                   // Bytes are signed, so magnitude is at most 2*128² = 32768 and testD at most
                   // about 4.5. A zero magnitude gives -Infinity, which the clamp below replaces.
                   testD = Math.log10(magnitude);
                   
                   //Avoid Infinity
                   if(testD < .1) {
                       testD = .1;
                   }
                   
                   // Bar x advances 8/(bytes.length-790) per count, and each bar spans .03, from
                   // -.01 to +.02. With 1024 bytes the step is about .034 and bar 0 starts near
                   // -.976.
                   float[] NewPoints = new float[12];
                   //Bottom Vertices
                   float BottomY = (float)(-1.0+((testD-.4)/2.0))*-1;
                   //.005 is the Min height for bars.
                   if(BottomY > -.005f) {
                       // Before clamping, BottomY is exactly -TopY, so both clamps fire together
                       // and every bar is mirrored around y=0.
                       BottomY = -.005f;
                   }

                   //Set Bottom Left Vertice
                   NewPoints[0] = (((((((count+3)*4))-8)*2)/(float)(data.bytes.length-790))-1-.01f);         //x
                   NewPoints[1] = BottomY;   //y
                   NewPoints[2] = 0; //z

                   //Set Bottom Right Vertice
                   NewPoints[3] = (((((((count+3)*4))-8)*2)/(float)(data.bytes.length-790))-1+.02f);            //x
                   NewPoints[4] =  BottomY;   //y
                   NewPoints[5] = 0; //z

                               
                   //Top Vertices
                   float TopY = (float)(-1.0+((testD-.4)/2.0));
                   //.005 is the Min height for bars.
                   if(TopY < .005f) {
                       // TopY clears this minimum only when testD > 2.41, a magnitude above about
                       // 257. The largest magnitude reaches about 1.06.
                       TopY = .005f;
                   }

                   //Set Top Left Vertice
                   NewPoints[6] = (((((((count+3)*4))-8)*2)/(float)(data.bytes.length-790))-1-.01f);         //x
                   NewPoints[7] = TopY;   //y
                   NewPoints[8] = 0; //z

                   //Set Top Right Vertice
                   NewPoints[9] = (((((((count+3)*4))-8)*2)/(float)(data.bytes.length-790))-1+.02f);            //x
                   NewPoints[10] =  TopY;   //y
                   NewPoints[11] = 0; //z
                               
                   Square sq = new Square(NewPoints, color);
                   sqs.add(sq);
                   count++;
                   
                 //Bigger steps for less intensive rendering
                   if(i < 48) incre = 1;
                   else if(i>48 && i<58) incre = 2;
                   else if(i>58) incre = 114;
               }
               
               // Squares are rebuilt every frame and dropped after drawing.
               for(Square s: sqs){
                   s.draw(gl);
               }
            }
        }
    }

    /**
     * Only FFT data is drawn here; waveform frames are ignored.
     */
    @Override
    public void onPreRender(GL10 gl, AudioData data) {
    }
    
    //Change Drawn Bar Color
    private void cycleColor() {
        // The channel phases sit 2 radians apart, so the hue rotates. At .003 per call a full turn
        // takes 2π/.003 ≈ 2094 frames, about 70 s at 30 fps.
        int r = (int) Math.floor(128 * (1 + Math.sin(colorCounter)));
        int g = (int) Math.floor(128 * (1 + Math.sin(colorCounter + 2)));
        int b = (int) Math.floor(128 * (1 + Math.sin(colorCounter + 4)));
        color = Color.argb(128, r, g, b);
        colorCounter += 0.003;
    }
    
    public void draw(GL10 gl) {
        // GL reads the vertices from a direct buffer in native byte order. The buffer is rebuilt
        // on every call.
        ByteBuffer vbb = ByteBuffer.allocateDirect(mFFTPoints.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        
        vertexBuffer.put(mFFTPoints);
        // put() moved the position to the end; rewinding makes GL read from the first vertex.
        vertexBuffer.position(0);
        
        //enable arrays
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        //color
        int blue = Color.blue(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int a = Color.alpha(color);
        
        //Clear Background color
        gl.glClearColor(0,0,0,0.9f);
        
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
