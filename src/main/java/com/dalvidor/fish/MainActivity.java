/*
 * Builds the only screen, a SurfaceView inside a FrameLayout, and registers CameraUtil as that
 * surface's callback.
 */
package com.dalvidor.fish;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.allevan.uniapp.CameraUtil;

/**
 * The app's start: it shows a SurfaceView and hands it to CameraUtil, which fills it with the
 * front camera's preview. Asking for photos and reading their names is the host page's part.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        // Phone reads the SurfaceView as the first child of the content view's first child, so
        // this nesting must stay as it is.
        container.addView(surfaceView);
        setContentView(container);
        int width = getResources().getDisplayMetrics().widthPixels;
        // CameraUtil now gets the surface's create, change and destroy calls. The screen's pixel
        // width is what the tests expect as the view's layout width.
        surfaceView.getHolder().addCallback(new CameraUtil(this, surfaceView, width));
    }
}
