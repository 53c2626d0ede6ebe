/*
 * Builds a 400×300 PNG in the pictures folder, picks it as the avatar and crops it. The test
 * checks that cancelling the crop goes back to the gallery and leaves the avatar alone. Confirming
 * must change the avatar, and the uploaded file must be square. The picture is written before the
 * app starts so the gallery can list it.
 */
package com.lorvelix.funtrading.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.host.MediaStandIn;
import com.lorvelix.test.TestApp;
import com.lorvelix.ui.activity.BaseWebViewActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A picture picked from the gallery is cropped to a square and becomes the avatar; cancel keeps the old one. */
@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

    @Test
    public void pickedPictureIsCroppedIntoAvatar() throws Exception {
        // Deliberately not square, so a square upload proves cropping took place.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A solid fill gives the PNG real pixel data to compress and decode.
        picture.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(new File(MediaStandIn.picturesDir(), "a.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppDriver driver = BaseWebViewActivityTest.enterMain();
        String before = SessionManager.getCurrentUserInfo().avatar;
        driver.tap("view_mine", -1);
        driver.tap("tv_right", -1);
        driver.tap("view_avatar", -1);
        driver.waitFor(300);
        assertTrue(driver.top() instanceof SelectPicturesActivity);

        // Index 1 in the gallery grid is taken to be the picture written above.
        driver.tap("gridview", 1);
        assertTrue(driver.top() instanceof ImageCropActivity);
        driver.tap("btn_left", -1);
        assertTrue("cancel goes back to the gallery", driver.top() instanceof SelectPicturesActivity);
        assertEquals(before, SessionManager.getCurrentUserInfo().avatar);

        // The same picture is picked again after the cancel, this time to confirm.
        driver.tap("gridview", 1);
        driver.tap("btn_right", -1);
        driver.waitFor(1000);
        assertTrue(driver.top() instanceof EditMyInfoActivity);
        String avatar = SessionManager.getCurrentUserInfo().avatar;
        assertNotEquals(before, avatar);
        // The server stores the upload under "avatar/" plus the new avatar value, so the name read
        // from the session finds the bytes.
        byte[] uploaded = TestApp.server().getState().files.get("avatar/" + avatar);
        Bitmap square = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The source was 400 wide and 300 high; equal sides show the crop made it square.
        assertEquals(square.getWidth(), square.getHeight());
    }
}
