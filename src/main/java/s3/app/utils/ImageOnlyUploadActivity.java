/*
 * Shows no screen of its own. It opens the system image picker at once, reads the chosen image
 * whole, and posts it as a multipart form with the user's phone number and the target path, then
 * closes. The form's text parts come from WebParameter's post parameters for "Application"
 * "uploadImage".
 */
package s3.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

import java.io.InputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

import s3.app.UserContext;

import s3app.Config;

/**
 * Picks an image and uploads it to the API server for the path given as "imgpath"; the page
 * reloads when it is shown again.
 */
public class ImageOnlyUploadActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result skips the upload, but the activity still finishes
        // below.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The upload runs on the main thread inside this callback; relaxing the thread policy
            // keeps StrictMode from rejecting that network access.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                upload(getIntent().getStringExtra("imgpath"), in.readAllBytes());
                // Set only when opening, reading and posting all completed without an exception.
                Config.sNeedToWebpageReload = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private void upload(String imgPath, byte[] image) throws Exception {
        WebParameter p = new WebParameter(Config.API_URL, "Application", "uploadImage");
        p.setParameter("mphone", UserContext.sUserPhoneNumber);
        p.setParameter("imgpath", imgPath);

        MultipartEntityBuilder entity = MultipartEntityBuilder.create();
        for (NameValuePair pair : p.getPostParam()) {
            entity.addTextBody(pair.getName(), pair.getValue(), ContentType.create("text/plain", "UTF-8"));
        }
        // The image goes in a part named "image", with the file name "image" and a generic binary
        // type, whatever format was picked.
        entity.addBinaryBody("image", image, ContentType.DEFAULT_BINARY, "image");

        HttpPost post = new HttpPost(p.getURLforPost());
        post.setEntity(entity.build());
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            httpClient.execute(post);
        } finally {
            // Releases the client's connections whether or not execute threw.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
