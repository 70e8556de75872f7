/*
 * Runs the app through Phone on Robolectric's cameras and checks CameraUtil's behaviour. It checks
 * which camera is opened and how its preview is set and sized, that one photo request gives one
 * file, and that closing the surface releases the camera and stops answers until it reopens.
 * Cameras must be added before the surface opens, since opening it is what makes the app pick one.
 */
package com.dalvidor.fish;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    private final Phone phone = new Phone();

    /**
     * Back camera gets id 0 and front id 1. The returned camera is the one the app holds after the
     * surface opened.
     */
    private Camera startWithBackAndFront(String frontPreviewSizes) throws Exception {
        Phone.addCamera(0, CAMERA_FACING_BACK, 90, Phone.PREVIEW_SIZES);
        Phone.addCamera(1, CAMERA_FACING_FRONT, 270, frontPreviewSizes);
        phone.start();
        phone.openSurface();
        return phone.camera();
    }

    @Test
    public void previewShowsTheFrontCameraSizedAndTurned() throws Exception {
        // A second front camera stays closed: the first one is used.
        Phone.addCamera(2, CAMERA_FACING_FRONT, 270, Phone.PREVIEW_SIZES);
        Camera camera = startWithBackAndFront(Phone.PREVIEW_SIZES);

        // Id 1, not 2: of the two front cameras the lower id is taken.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        // From "1920x1080,1280x720,640x480" the 1920 size is too wide for the 1899 limit that
        // errorPaths names, so 1280x720 is the size taken.
        assertEquals(1280, camera.getParameters().getPreviewSize().width);
        assertEquals(720, camera.getParameters().getPreviewSize().height);
        // A front sensor at 270 degrees on a portrait screen is expected to give a display
        // orientation of 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals("auto", camera.getParameters().getFocusMode());
        int width = phone.activity.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layout = phone.surfaceView.getLayoutParams();
        assertEquals(width, layout.width);
        // The view keeps the preview's proportions turned upright, with integer division: a
        // 1080-pixel-wide screen gives 1280 * 1080 / 720 = 1920.
        assertEquals(1280 * width / 720, layout.height);
    }

    @Test
    public void captureAnswersOneRequestWithOnePhotoFile() throws Exception {
        Camera camera = startWithBackAndFront(Phone.PREVIEW_SIZES);

        assertTrue(phone.askForPhoto());
        phone.feedFrame(camera);
        // The second frame comes with no request open, so it must not give a second file.
        phone.feedFrame(camera);

        assertEquals(1, phone.pics.size());
        assertTrue(new File(phone.pics.get(0)).length() > 0);
    }

    @Test
    public void releaseFreesTheCameraAndStopsAnswering() throws Exception {
        Camera camera = startWithBackAndFront(Phone.PREVIEW_SIZES);

        phone.closeSurface();

        assertTrue(shadowOf(camera).isReleased());
        // False means no receiver is registered any more after surfaceDestroyed.
        assertFalse(phone.askForPhoto());
        assertTrue(phone.pics.isEmpty());

        // Reopened, as when the app comes back: it answers again.
        phone.openSurface();
        assertTrue(phone.askForPhoto());
        // Reopening opens a new Camera object, so it is read again from the app.
        phone.feedFrame(phone.camera());
        assertEquals(1, phone.pics.size());
    }

    @Test
    public void errorPaths() throws Exception {
        // Only a back camera: none is opened, and the surface callbacks throw nothing.
        Phone.addCamera(0, CAMERA_FACING_BACK, 90, Phone.PREVIEW_SIZES);
        phone.start();
        phone.openSurface();
        phone.closeSurface();
        assertNull(phone.camera());

        // No landscape size narrower than 1899: the first size is used.
        Camera camera = startWithBackAndFront("2560x1440,1920x1080,720x1280");
        // 2560 and 1920 are too wide and 720x1280 is portrait, so the list's first entry is kept.
        assertEquals(2560, camera.getParameters().getPreviewSize().width);
    }
}
