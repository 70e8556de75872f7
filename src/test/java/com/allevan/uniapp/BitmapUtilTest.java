/*
 * Checks under Robolectric's native graphics that rotateMyBitmap swaps the frame's sides and turns
 * it counter-clockwise. It follows a red 16x16 square from the top-left corner of a white frame,
 * decoding the saved JPEG back from the returned path.
 */
package com.allevan.uniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {
    @Test
    public void turnsTheFrameUprightIntoAFile() {
        Bitmap frame = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                frame.setPixel(x, y, Color.RED);
            }
        }

        Bitmap saved = BitmapFactory.decodeFile(new BitmapUtil().rotateMyBitmap(frame));

        assertEquals(64, saved.getWidth());
        assertEquals(96, saved.getHeight());
        // The square's pixels at x 0 to 15 move to y 95 - x, that is 80 to 95, and keep x = y, 0
        // to 15, so (8, 88) is inside it.
        assertTrue(isRed(saved.getPixel(8, 88)));
        // The top-left and bottom-right corners stay white, so the frame was neither left unturned
        // nor turned half round.
        assertTrue(!isRed(saved.getPixel(8, 8)) && !isRed(saved.getPixel(56, 88)));
    }

    private static boolean isRed(int pixel) {
        // JPEG compression shifts colours a little, so ranges are checked in place of exact
        // equality.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60;
    }
}
