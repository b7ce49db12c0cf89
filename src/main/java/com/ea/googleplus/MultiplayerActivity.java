package com.ea.googleplus;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ea.game.nbajam.EngineRenderer;

/**
 * Base of the game's activity: builds the frame layout that holds the engine's GL view. The
 * subclass sets the content view itself.
 */
public class MultiplayerActivity extends Activity
{
    protected FrameLayout mFrameLayout;
    protected GLSurfaceView mGLView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mGLView = new GLSurfaceView(this);
        mGLView.setRenderer(new EngineRenderer());
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.addView(mGLView);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mGLView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mGLView.onResume();
    }
}
