/*
 * Hosts OpenGL ES 2.0 drawing by passing all rendering to a PreciousRenderer, and records the
 * latest view in a static field so other code can reach it through getInstance. Both constructors
 * run init, which sets the client version before setPreciousRenderer calls setRenderer.
 * setPreciousRenderer must run before the view is first sized, because onSizeChanged passes the
 * new size to the renderer without a null check.
 */
package com.ixteza.precious;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.ixteza.precious.PreciousLog.LoggingLevel;

/**
 * A view containing Precious GL rendering code.
 */
public class PreciousGLSurfaceView extends GLSurfaceView 
{	
	private PreciousRenderer renderer;
	/**
	 * Holds the most recently constructed view; each new view replaces the one before.
	 */
	private static PreciousGLSurfaceView instance;
	
    public PreciousGLSurfaceView(Context context) 
    {
    	super(context);
    	init();
    }
        
    public PreciousGLSurfaceView(Context context, AttributeSet attrs) 
    {
    	super(context, attrs);
    	init();
    }
    
    private void init()
    {
    	// Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        instance = this;
        
        // Keeps the EGL context through onPause where the device allows, so GL resources need not
        // be rebuilt on resume.
        setPreserveEGLContextOnPause(true);
        
        // Fully transparent background
        setBackgroundColor(0xFFFFFF);
    }
  
    public static PreciousGLSurfaceView getInstance()
    {
    	return instance;
    }
    
    public PreciousRenderer getPreciousRenderer()
    {
    	return renderer;
    }
    
    public void onPause()
    {
    	PreciousLog.Log("PreciousGLSurfaceView", LoggingLevel.INFO, "onPause ");
    	super.onPause();
    }
    
    public void onResume()
    {
    	PreciousLog.Log("PreciousGLSurfaceView", LoggingLevel.INFO, "onResume ");	
    	super.onResume();
    }
    
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) 
    {
    	renderer.setScreenWidthAndHeight(width, height);
    }
    
    public void setPreciousRenderer(PreciousRenderer inRenderer) 
    {
    	renderer = inRenderer; // Precious powerhouse graphics engine
    	
    	setRenderer(renderer);
    }   
}
