/*
 * Drives the app as a phone and host page would. It registers cameras, launches the main activity,
 * fires the surface callbacks by hand, sends photo requests and collects each returned file name
 * in pics. The order is addCamera, start and openSurface, then askForPhoto and feedFrame.
 */
package com.dalvidor.fish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone and for the host page that shows the camera, on Robolectric's camera.
 * It is no test and runs only when asked: mvn -q test -Dtest=Phone. The phone has cameras, starts
 * the app from its launch intent and opens and closes the SurfaceView's surface; the page asks
 * for photos with the local broadcast "com.fubang.fish.CameraUtil" and reads each name that comes
 * back in "pic".
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    public static final String PREVIEW_SIZES = "1920x1080,1280x720,640x480";

    public Activity activity;
    public SurfaceView surfaceView;
    private SurfaceHolder.Callback cameraUtil;
    public final List<String> pics = new ArrayList<>();

    /** Gives the phone a camera facing this way, with these preview sizes and auto focus. */
    public static void addCamera(int id, int facing, int orientation, String previewSizes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // Robolectric keeps each camera's parameters, so what is set here stays for the app.
        Camera camera = Camera.open(id);
        camera.getParameters().set("preview-size-values", previewSizes);
        camera.getParameters().set("focus-mode-values", "fixed,auto");
        camera.release();
    }

    /** Starts the app from its launch intent and listens for photos as the page does. */
    public void start() throws ClassNotFoundException {
        // The app starts in a new process, where no receiver of an earlier start is left.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(main, launch).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        surfaceView = (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        cameraUtil = holder().getCallbacks().iterator().next();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String pic = intent.getStringExtra("pic");
                System.out.println("pic: " + pic + " (" + new File(pic).length() + " bytes)");
                pics.add(pic);
            }
        }, new IntentFilter("com.fubang.fish.MESSAGE_PHOTO"));
    }

    /** Opens the surface as the phone does: created, then changed to the screen's size. */
    public void openSurface() {
        holder().getCallbacks().forEach(callback -> callback.surfaceCreated(holder()));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        holder().getCallbacks().forEach(callback -> callback.surfaceChanged(holder(), PixelFormat.RGBX_8888, width, height));
    }

    public void closeSurface() {
        holder().getCallbacks().forEach(callback -> callback.surfaceDestroyed(holder()));
    }

    /** The camera the app holds open, or null. */
    public Camera camera() {
        return ReflectionHelpers.getField(cameraUtil, "mFrontCamera");
    }

    /** Asks for a photo as the page does; true when a receiver heard it. */
    public boolean askForPhoto() {
        boolean heard = LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.fubang.fish.CameraUtil"));
        // On a phone the main looper runs by itself. Robolectric holds queued messages until idle
        // is called, and LocalBroadcastManager's sendBroadcast delivers through that looper.
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    /** Feeds the camera one NV21 preview frame of its preview size. */
    public void feedFrame(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is all zero bytes, not a real picture. Its length is the NV21 size, width
        // times height times 3/2, so 1280x720 gives 1382400 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowSurfaceView.FakeSurfaceHolder holder() {
        return shadowOf(surfaceView).getFakeSurfaceHolder();
    }

    @Test
    public void run() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, PREVIEW_SIZES);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, PREVIEW_SIZES);
        start();
        openSurface();
        Camera camera = camera();
        Camera.Parameters parameters = camera.getParameters();
        System.out.println("camera opened: " + ShadowCamera.getLastOpenedCameraId() + " (0 back, 1 front)");
        System.out.println("preview size: " + parameters.getPreviewSize().width + "x" + parameters.getPreviewSize().height);
        System.out.println("display orientation: " + shadowOf(camera).getDisplayOrientation());
        System.out.println("focus mode: " + parameters.getFocusMode());
        System.out.println("view layout: " + surfaceView.getLayoutParams().width + "x" + surfaceView.getLayoutParams().height);
        System.out.println("asking for a photo, two frames");
        askForPhoto();
        feedFrame(camera);
        feedFrame(camera);
        System.out.println("asking for a second photo");
        askForPhoto();
        feedFrame(camera);
        System.out.println("closing and reopening the surface, as when the app goes to the background and back");
        closeSurface();
        openSurface();
        System.out.println("asking for a third photo");
        askForPhoto();
        camera = camera();
        feedFrame(camera);
        closeSurface();
        activity.finish();
        System.out.println("camera released: " + shadowOf(camera).isReleased());
    }
}
