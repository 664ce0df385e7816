package s3.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchLoadsTheFirstMenuUrlFromTheServer() {
        launchMain(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("https://service.example/main", lastPage());
    }
}
