/*
 * Drives an OpenGL ES 1.x surface that draws live audio. link creates an Android Visualizer on the
 * output mix, and its capture callbacks wrap each waveform or FFT buffer and store it here while
 * also handing it to the current SubRenderer. On each frame, onDrawFrame passes the latest buffer
 * of the kind that the SubRenderer's DataType asks for to its render method. The SubRenderer can
 * be swapped at any time, and the GLSurfaceView is passed on to whichever one is current. onResume
 * creates the Visualizer and onPause releases it, so both should follow the host's lifecycle.
 */
package com.app.groovemobile.graphics;

import android.media.audiofx.Visualizer;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.app.groovemobile.graphics.SubRenderers.SubRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer {
	
	protected GLSurfaceView view;
	private SubRenderer subRenderer;
	private float mWidth;
	private float mHeight;

	private byte[] mBytes;
	private byte[] mFFTBytes;
	private AudioData AudioData;
	private FFTData FFTData;
	public Visualizer mVisualizer;
	
	/**
	 * Set true only after link has enabled capture, and set false whenever link or onPause
	 * disables it.
	 */
	public boolean VissEnable = false;

	protected float[] mPoints;
	protected float[] mFFTPoints;
	
	public boolean Toggled = true;

	
	/**
	 * The view is passed on only when it is non-null; setView can supply it later.
	 */
	public GlRenderer(SubRenderer r, GLSurfaceView mView)
	{
		subRenderer = r;
		view = mView;
		if(view != null)
		{
			subRenderer.setView(view);
		}
	}
	
	/**
	 * Swaps the sub-renderer at once, so the next onDrawFrame uses it, and gives it the stored
	 * view if there is one.
	 */
	public void queueSubRenderer(SubRenderer r)
	{
		subRenderer = r;
		if(view != null)
		{
			subRenderer.setView(view);
		}
		Log.d("DDDD",  "New renderer: " + r.DataType);
	}
	
	public void setAudioData(AudioData data){
		// Grows the array to six floats per sample, two 3D vertices, and never shrinks it; a
		// 1024-byte capture needs 6144 floats.
		if (mPoints == null || mPoints.length < data.bytes.length * 6) {
			mPoints = new float[data.bytes.length * 6];
        }
		AudioData = data;
		this.subRenderer.setAudioData(AudioData);
	}
	
	public void setFFTData(FFTData data){
		if (mFFTPoints == null || mFFTPoints.length < data.bytes.length * 6) {
			mFFTPoints = new float[data.bytes.length * 6];
        }
		FFTData = data;
		this.subRenderer.setFFTData(FFTData);
	}
	
	public void onResume()
	{
		link();
	}
	
	public void onPause()
    {
    	// Capture is disabled before release, and if disabling throws, the error is printed and
    	// release still runs.
    	if(mVisualizer != null)
    	{
    		try
    		{
    			mVisualizer.setEnabled(false);
    			VissEnable = false;
    		}
    		catch(Exception e)
    		{
    			e.fillInStackTrace();
    			e.printStackTrace();
    		}
            mVisualizer.release();
    	}
    }

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
       
        gl.glDisable(GL10.GL_DITHER);
                
        gl.glShadeModel(GL10.GL_SMOOTH);
        
        gl.glClearDepthf(1.0f);

        gl.glEnable(GL10.GL_BLEND);
        // The source colour is added unscaled while the destination is scaled by one minus source
        // alpha, which is the blend for premultiplied colours.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

        gl.glClearColor(0, 0, 0, 0);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // With identity projection and modelview, vertices stay in normalized device space (-1 to
        // 1 on both axes), and the sub-renderers' vertex math targets that space.
        gl.glLoadIdentity();

        gl.glEnable(GL10.GL_CULL_FACE);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Nothing is drawn until the first capture of the matching kind arrives, and a DataType
		// other than 1 or 2 draws nothing.
		if(subRenderer != null)
		{
			// 1 = waveform data, 2 = FFT data
			if(subRenderer.DataType == 1)
			{
				if(AudioData != null)
					subRenderer.render(gl, AudioData);
			}
			else if(subRenderer.DataType == 2)
			{
				if(FFTData != null)
					subRenderer.render(gl, FFTData);
			}
		}

	}
	
	public void setView(GLSurfaceView view)
	{
		this.view = view;
		if(this.subRenderer != null)
		{
			this.subRenderer.setView(this.view);
		}
	}


    /**
     * Called from onResume. Any previous Visualizer is released first. Any exception there,
     * including the one thrown when none exists yet, is printed, and setup goes on.
     */
    public void link() {
        try
        {
        	mVisualizer.release();
            System.gc();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        try
        {
        	// Session 0 attaches to the global output mix. Capture has to be disabled while the
        	// capture size changes, and index 1 of the range is the largest size supported.
        	mVisualizer = new Visualizer(0);
            mVisualizer.setEnabled(false);
            VissEnable = false;
            
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
	        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
	            @Override
	            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
	            	mBytes = bytes;
                    setAudioData(new AudioData(bytes));
	            }
	
	            @Override
	            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
	            	mFFTBytes = bytes;
                    setFFTData(new FFTData(bytes));
	            }
	        };
	        // The rate is in milliHertz, so 15000 asks for about 15 callbacks a second, with both
	        // waveform and FFT capture on.
	        mVisualizer.setDataCaptureListener(captureListener, 15000, true, true );
	
	        mVisualizer.setEnabled(true);
	        VissEnable = true;
        }
		catch(Exception e)
        {
			e.printStackTrace();
        }
    }
}
