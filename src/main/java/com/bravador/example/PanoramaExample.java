package com.bravador.example;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.bravador.view.Frame;
import com.bravador.view.PanoramaView;
import com.bravador.view.RenderCallback;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Example: a stereo PanoramaView whose callback paints each eye in a colour
 * that follows the direction the head looks at.
 */
public class PanoramaExample extends Activity {

    private PanoramaView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the view only draws on a surface the size of the whole display
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Landscape, because the two eyes are laid side by side across the screen width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        view = new PanoramaView(this);
        // Attached before setContentView, so the callback is in place before the view gets a
        // surface.
        view.attachCallback(new RenderCallback() {
            @Override
            public void configure(EGLConfig config) {
                // GL context (re)created: build shaders and textures here
            }

            @Override
            public void resize(int screenWidth, int screenHeight) {
                // size of one eye
            }

            @Override
            public void release() {
                // called at shutdown: free what configure built
            }

            @Override
            public void prepareFrame() {
                // called before each frame
            }

            @Override
            public void drawFrame(Frame current) {
                // once per eye, viewport and scissor already set to that eye:
                // the third row of the view matrix is the line of sight, negated
                float[] m = current.getViewMatrix();
                // abs keeps each channel in [0, 1] whichever way the axis points. With the
                // identity view, m[10] is 1 and the screen turns blue.
                GLES20.glClearColor(Math.abs(m[2]), Math.abs(m[6]), Math.abs(m[10]), 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }

            @Override
            public void pause() {
                // not called by the view
            }

            @Override
            public void drawOverlay() {
                // called after each frame, on the whole screen
            }
        });
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
    }

    @Override
    protected void onPause() {
        // The view pauses before the activity and resumes after it, following the activity's own
        // lifecycle.
        view.onPause();
        super.onPause();
    }
}
