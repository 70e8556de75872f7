/*
 * Rotates a preview bitmap a quarter turn counter-clockwise and writes it at full JPEG quality
 * into a new file in external storage. It returns that file's absolute path, or "" after printing
 * the stack trace when creating or writing the file throws.
 */
package com.allevan.uniapp;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This turns a landscape preview frame upright for the portrait screen and saves it as a JPEG
 * file in external storage. The file's absolute path is the name CameraUtil sends back.
 */
public class BitmapUtil {
    //旋转图片并保存
    public String rotateMyBitmap(Bitmap bitmap) {
        // The front camera's sensor orientation is 270, so the frame turns a quarter to the left:
        // width and height swap and the top-left corner ends at the bottom-left.
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        // createBitmap shifts the turned pixels back to start at zero, so a pixel at (x, y) of a
        // 96-wide frame ends at (y, 95 - x); filter true asks for smoothed resampling.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try {
            // createTempFile puts a number between prefix and suffix that gives a file not there
            // before, so each call writes a new file and none is overwritten.
            File file = File.createTempFile("IMG_", ".jpg", Environment.getExternalStorageDirectory());
            FileOutputStream out = new FileOutputStream(file);
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
