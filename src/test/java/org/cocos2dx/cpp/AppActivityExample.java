/*
 * A demonstration rather than a check: it asserts nothing and passes whatever the game receives,
 * printing the bridge's log lines for a reader to inspect.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game's activity under Robolectric and plays the game's part: grants the permissions,
 * checks them and saves an image to the gallery, then prints every event that reached the game.
 * Run it with: mvn -B test -Dtest=AppActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityExample {

    @Test
    public void run() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Permissions are granted only after setup, so any check made during onCreate still sees
        // them denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        CaptureTool.getInstance().checkPermission();

        File image = new File(activity.getFilesDir(), "example.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 64x48 JPEG in app-private storage gives saveImage a real image file to work on.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CaptureTool.getInstance().saveImage(image.getPath());

        // Only lines under the bridge's tag are printed, so other logging in the run is left out.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.TAG)) {
            System.out.println("game received: " + item.msg);
        }
    }
}
