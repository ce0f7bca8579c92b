/*
 * Exercises CaptureTool through a freshly set-up AppActivity: capturing and picking photos,
 * permission gates, sharing to named apps, saving to the gallery, permission replies and install
 * checks. ShadowActivity catches each started activity, and receiveResult answers in place of the
 * camera and the picker. The images are real JPEGs, so their sizes can be checked after decoding.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureToolTest {

    private AppActivity activity;
    private ShadowActivity shadowActivity;
    /**
     * A singleton shared by all tests; each start re-initialises it through the new activity's
     * onCreate.
     */
    private final CaptureTool tool = CaptureTool.getInstance();

    @Before
    public void start() throws ReflectiveOperationException {
        // FileProvider caches its roots per authority for the process; each test has its own data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Writes a real JPEG of the given size, creating any missing folders, and returns the same
     * file so it can be used inline.
     */
    private static File writeJpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Registers the package with Robolectric's package manager so that the name counts as
     * installed.
     */
    private static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Checks the first event received: a takePhoto event naming a file under the app's files dir
     * whose decoded bounds match the expected size. inJustDecodeBounds reads only the header, so
     * no pixels are loaded.
     */
    private void assertPhotoEvent(String name, int width, int height) {
        JSONObject event = GameEvents.received().get(0);
        String path = activity.getFilesDir() + "/" + name;
        assertEquals("takePhoto", event.getString("type"));
        assertEquals(name, event.getString("name"));
        assertEquals(path, event.getString("path"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    @Test
    public void takePhotoCapturesThroughFileProviderAndSendsScaledCopyButNothingWhenCancelled() throws IOException {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Argument 1 starts the camera flow; argument 0 elsewhere starts the gallery picker.
        tool.doCamera(1);

        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through a content URI from the app's FileProvider, not through a raw
        // file path.
        assertEquals("com.overseas.overseasHall.fileprovider", output.getAuthority());
        // Plays the camera's part: the capture lands as photo.jpeg in external Documents, the
        // place the tool reads it back from after RESULT_OK.
        writeJpeg(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "photo.jpeg"), 1200, 1600);

        shadowActivity.receiveResult(started.intent, Activity.RESULT_OK, null);
        // The 1200x1600 capture comes back as a 600x800 copy, halved on each side, named
        // takephoto_temp.jpg.
        assertPhotoEvent("takephoto_temp.jpg", 600, 800);

        // A cancelled result for the same request adds no event, so the list still holds only the
        // first one.
        shadowActivity.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("takePhoto"), GameEvents.types());
    }

    @Test
    public void choosePhotoSendsScaledCopyOfPickedImageAndNothingWithoutData() throws IOException {
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        tool.doCamera(0);

        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/jpeg", started.intent.getType());
        // An OK result with no data Intent gives the tool no image, so the game hears nothing.
        shadowActivity.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Collections.emptyList(), GameEvents.types());

        // A 1600x1200 picked image yields an 800x600 copy named choosephoto_temp.jpg; a file URI
        // serves as the picker's answer.
        File picked = writeJpeg(new File(activity.getCacheDir(), "picked.jpg"), 1600, 1200);
        shadowActivity.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertPhotoEvent("choosephoto_temp.jpg", 800, 600);
    }

    @Test
    public void photoJobsStartNothingWithoutPermissions() {
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        // Without CAMERA, the camera flow starts nothing, even with READ_MEDIA_IMAGES granted.
        tool.doCamera(1);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // With READ_MEDIA_IMAGES denied, the picker starts nothing either.
        tool.doCamera(0);

        assertNull(shadowActivity.getNextStartedActivityForResult());
    }

    @Test
    public void shareSendsImageToNamedAppAndToastsWhenItIsMissing() throws IOException {
        File image = writeJpeg(new File(activity.getFilesDir(), "share.jpg"), 40, 30);

        tool.shareImageToOther("whatsapp", image.getPath());
        Intent shared = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.whatsapp", shared.getPackage());
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a FileProvider content URI, not as the file path given.
        assertEquals("com.overseas.overseasHall.fileprovider", stream.getAuthority());

        installPackage("com.whatsapp.w4b");
        tool.shareImageToOther("whatsapp", image.getPath());
        // Once the business app com.whatsapp.w4b is installed, whatsapp shares go to it instead.
        assertEquals("com.whatsapp.w4b", shadowActivity.getNextStartedActivity().getPackage());
        tool.shareImageToOther("facebook", image.getPath());
        assertEquals("com.facebook.katana", shadowActivity.getNextStartedActivity().getPackage());
        tool.shareImageToOther("other", image.getPath());
        // An unknown name sends an Intent without a package, which leaves the choice of app to the
        // system.
        assertNull(shadowActivity.getNextStartedActivity().getPackage());

        // From here on, starting an Intent that no installed activity resolves throws
        // ActivityNotFoundException, as on a device; the Messenger share then shows the toast
        // instead of starting anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tool.shareImageToOther("messenger", image.getPath());
        assertEquals("Messenger have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageInsertsIntoGalleryOnlyWithPermission() throws IOException {
        File image = writeJpeg(new File(activity.getFilesDir(), "save.jpg"), 40, 30);
        // Without READ_MEDIA_IMAGES, nothing is inserted and no event is sent.
        tool.saveImage(image.getPath());
        assertEquals(Collections.emptyList(), GameEvents.types());

        grant(Manifest.permission.READ_MEDIA_IMAGES);
        tool.saveImage(image.getPath());
        assertEquals(Collections.singletonList("saveImageSuccess"), GameEvents.types());
        // A single row in the external images table shows that the second call inserted the
        // picture once and the first call inserted nothing.
        try (Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void checkPermissionRepliesWhetherGrantedOrNot() {
        // The first call runs with nothing granted and the second with the grant; each one sends a
        // reply.
        tool.checkPermission();
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        tool.checkPermission();

        assertEquals(Collections.nCopies(2, "check_permission_over"), GameEvents.types());
    }

    @Test
    public void isPackageSetupTellsInstalledFromMissing() {
        installPackage("com.facebook.orca");

        assertTrue(tool.isPackageSetup("com.facebook.orca"));
        assertFalse(tool.isPackageSetup("com.whatsapp"));
    }
}
