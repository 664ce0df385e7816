/*
 * Tests the image upload activity. Started with an imgpath extra, it asks for an image with
 * GET_CONTENT. It then sends the chosen content to the server under that path with the user's
 * phone number, finishes, and has the main page reload on its next resume. A cancelled pick only
 * finishes.
 */
package s3.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import s3.app.AppTestBase;
import s3.app.MainActivity;
import s3.app.UserContext;

public class ImageOnlyUploadActivityTest extends AppTestBase {
    private Intent pick;

    /**
     * Launches with the target path and keeps the pick intent so a result can be delivered against
     * it.
     */
    private ImageOnlyUploadActivity pickFor(String path) {
        ImageOnlyUploadActivity activity = Robolectric.buildActivity(ImageOnlyUploadActivity.class,
                new Intent().putExtra("imgpath", path)).setup().get();
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        return activity;
    }

    @Test
    public void pickedImageReachesTheServerUnderItsPathAndThePageReloads() {
        ActivityController<MainActivity> main = launchMain(new Intent(Intent.ACTION_MAIN));
        // Main is stopped so its reload can be seen on resume.
        main.pause().stop();
        // Arbitrary bytes served for the content uri; the server must receive them unchanged.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, (byte) 0xff};
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));

        ImageOnlyUploadActivity activity = pickFor("notice/7/photo");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertArrayEquals(image, server.images.get("notice/7/photo"));
        assertEquals(UserContext.sUserPhoneNumber, server.lastCalls.get("uploadImage").get("mphone"));
        assertTrue(activity.isFinishing());

        // Exactly one reload follows the upload when main resumes.
        int reloads = shadowOf(MainActivity.browser).getReloadInvocations();
        main.restart().start().resume();
        assertEquals(reloads + 1, shadowOf(MainActivity.browser).getReloadInvocations());
    }

    @Test
    public void cancelledPickJustFinishes() {
        ImageOnlyUploadActivity activity = pickFor("notice/7/photo");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertTrue(server.images.isEmpty());
    }
}
