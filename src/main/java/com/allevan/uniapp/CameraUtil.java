/*
 * Runs a front-camera preview inside the given SurfaceView and, when asked over a local broadcast,
 * turns one preview frame into a picture whose name is broadcast back. The surface callbacks set
 * the order: surfaceCreated opens the camera, surfaceChanged sizes the preview and the view, sets
 * focus and orientation and installs the frame callback, and surfaceDestroyed stops and releases
 * the camera and drops the receiver. The receiver and the preview callback share the canTake flag:
 * a capture broadcast sets it, and the next frame is compressed to JPEG, decoded, handed to
 * BitmapUtil.rotateMyBitmap, and the returned name is sent with the photo action.
 */
package com.allevan.uniapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * mFrontCamera is set in surfaceCreated and cleared in surfaceDestroyed, so the camera calls in
 * surfaceChanged and getBestPreviewSize rely on surfaceCreated having opened a camera first.
 */
public class CameraUtil implements SurfaceHolder.Callback{
   private Activity context;
   private SurfaceView view;
   private String cameraTag = "CameraUtil";
   private int mCurrentCamIndex = 0;
   private String fileName = "";
   private Camera mFrontCamera = null;
   private MessageReceiver mMessageReceiver;
   private int mContainerWidth;
   /**
    * Starts true, so the first surfaceChanged calls stopPreview before it sets the display;
    * surfaceDestroyed resets it to false.
    */
   private Boolean previewing = true;
   /**
    * Set by the receiver and cleared right after one frame is handled, so each capture broadcast
    * yields at most one picture.
    */
   private Boolean canTake = false;

   /**
    * The receiver is registered here, so capture requests are accepted from construction on; width
    * is the container width that surfaceChanged uses to size the view.
    */
   public  CameraUtil(Activity _context,SurfaceView _view,int width){
       context = _context;
       view = _view;
       mContainerWidth = width;
       registerMessageReceiver();
   }
    //获取前置摄像头方法
    private Camera openFrontFacingCameraGingerbread()
    {
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        // This returns null when no front camera exists or opening it fails. The first front
        // camera that opens is used; mCurrentCamIndex tracks it, which the orientation code needs.
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
                try {
                    // Camera.open throws RuntimeException when the camera is busy or unavailable;
                    // the catch lets the loop go on to later front cameras.
                    cam = Camera.open( camIdx );
                    mCurrentCamIndex = camIdx;
                    break;
                } catch (RuntimeException e) {
                    System.out.println( cameraTag + "Camera failed to open: " + e.getLocalizedMessage() );
                }
            }
        }

        // surfaceCreated calls getParameters on this result at once, so a null here ends in that
        // method's catch.
        return cam;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        try {
            // The preview is stopped before the display and preview size change, as the Camera API
            // asks before the preview size is changed.
            if(previewing){
                mFrontCamera.stopPreview();
                previewing = false;
            }
            mFrontCamera.setPreviewDisplay(holder);
            Camera.Parameters parameters = mFrontCamera.getParameters();
            Camera.Size optimalSize = getBestPreviewSize(w,h);
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);
            Camera.Size previewSize = parameters.getPreviewSize();
            // Supported preview sizes are landscape, so the view keeps the container width and
            // takes a height scaled by width over height; for a 1080 container and a 1280x720
            // preview, 1280*1080/720 gives 1920.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.mContainerWidth,previewSize.width * this.mContainerWidth/ previewSize.height, Gravity.CENTER);
            params.bottomMargin = 200;
            params.topMargin = 200;
            view.setLayoutParams(params);
            // Auto focus is chosen only when listed as supported; otherwise the camera keeps its
            // default focus mode.
            List<String> focusModes = parameters.getSupportedFocusModes();
            for(String focus: focusModes){
                if(Camera.Parameters.FOCUS_MODE_AUTO.equals(focus)){
                    parameters.setFocusMode(focus);
                    break;
                }
            }
            mFrontCamera.setParameters(parameters);
            mFrontCamera.startPreview();
            previewing = true;
            // 设置角度
            setCameraDisplayOrientation(context, mCurrentCamIndex, mFrontCamera);
            // Clearing first drops any callback installed by an earlier surfaceChanged before the
            // new one is set.
            mFrontCamera.setPreviewCallback(null);
            mFrontCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] bytes, Camera camera) {
                    // Every frame reaches this check, but only the first one after a capture
                    // request is turned into a picture.
                    if(canTake){
                        System.out.println("  *************************   $canTake  *************************  ");
                        getSurfacePic(bytes,camera);
                        canTake = false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            System.out.println("------------------------surfaceCreated");
            if(mMessageReceiver == null){
                registerMessageReceiver();
            }
            //获取Camera实例
            mFrontCamera =  openFrontFacingCameraGingerbread();
            Camera.Parameters parameters = mFrontCamera.getParameters();
            //检测是否支持自动对焦
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {

            }
        } catch (Exception e) {
            //异常输出
            System.out.println("  *************************  Exception ${e.message}   *********************** ");
            e.printStackTrace();
        }
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println(cameraTag + "  ----------------------------------------  surfaceDestroyed     ---------------------------- ------- " );
        if(mFrontCamera != null){
            mFrontCamera.stopPreview();
            mFrontCamera.setPreviewCallback(null);
            mFrontCamera.release();
            mFrontCamera = null;
            previewing = false;
        }
        // The receiver is removed here, and surfaceCreated registers it again. Until then, the
        // instance answers no capture requests.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        mMessageReceiver = null;
    }
    /**
     * The frame is read as NV21 with the size from the current parameters, so it must match the
     * preview size set in surfaceChanged; the whole frame is compressed to JPEG at quality 80 and
     * then decoded to a Bitmap.
     */
    private  void getSurfacePic(byte[] bytes , Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        YuvImage yuvImage = new YuvImage(bytes , ImageFormat.NV21,size.width,size.height,null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0,0,size.width,size.height),80,outputStream);
        byte[] jpeg = outputStream.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg,0,jpeg.length);
        fileName = new BitmapUtil().rotateMyBitmap(bitmap);
        System.out.println("hhh:file name is "+ fileName);
        // The name returned by rotateMyBitmap goes out under the "pic" extra, on an action other
        // than the capture request's.
        Intent intent = new Intent("com.fubang.fish.MESSAGE_PHOTO");
        intent.putExtra("pic", fileName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        System.out.println( cameraTag + "  ----------------------------------------  getSurfacePic              ---------------------------- ------- " );
    }
    //调整摄像头角度
    private void setCameraDisplayOrientation(Activity activity, Integer cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The display rotation constant is mapped to degrees; any other value leaves it at 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras mirror the preview, so their sensor angle is added to the display
            // angle and then negated: sensor 270 with display 0 gives 360-270, which is 90.
            result = (360 - ((degrees + info.orientation) % 360)) % 360;
        } else {
            // Back cameras subtract the display angle instead: sensor 90 with display 90 gives 0,
            // and the added 360 keeps the result non-negative.
            result = ((info.orientation - degrees) + 360) % 360;
        }
        camera.setDisplayOrientation(result);

    }

    //注册广播
    private void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        // Only this action reaches the receiver, and each one asks for a single capture.
        filter.addAction("com.fubang.fish.CameraUtil");
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, filter);
    }
    //广播处理
    class  MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println( cameraTag + "  ----------------------------------------  onReceive Common   ---------------------------- ------- " );
            if("com.fubang.fish.CameraUtil".equals(intent.getAction())){
                System.out.println( cameraTag + "  ----------------------------------------  onReceive   ---------------------------- ------- " );
                canTake = true;
            }
        }
    }

    /**
     * Picks the widest landscape size narrower than 1899; the width and height passed in play no
     * part. From 1920x1080, 1280x720 and 640x480 it skips 1920 and keeps 1280x720.
     */
    private Camera.Size  getBestPreviewSize(int width, int height) {
        Camera.Parameters parameters = mFrontCamera.getParameters();
        int bestWidth = -1;
        Camera.Size optimalSize = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes() ;
        // 取宽大于高且宽小于 1899 的最大预览尺寸
        for (Camera.Size item: sizes){
            if(item.width > item.height) {
                // A size must be wider than bestWidth plus one, so a later size with the same
                // width as the current pick never replaces it.
                if(item.width > bestWidth + 1 && item.width < 1899){
                    bestWidth = item.width;
                    optimalSize = item;
                }
            }
        }
        // When no landscape size exists, the first supported size is used as it stands.
        if(bestWidth == -1){
            optimalSize = sizes.get(0);
        }
        return optimalSize;
    }
}
