/*
 * Serves the game's native photo and sharing requests: taking a photo or picking one from the
 * gallery, scaling it down and storing it as a JPEG in app storage, sharing an image to a chosen
 * app, saving an image into the device gallery, and running a plain permission check. Work that
 * needs a permission is posted to the UI thread, asks for storage or media access through
 * FYPermissionUtil, and continues only when every permission is granted. Camera and gallery
 * results return through activityResult, which the activity must forward. That method reads the
 * imageUri set by takePhoto, or the picked URI. Every result reaches the game as a JSON string
 * through AppActivity.doCallback.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.fuyun.permission.FYPermissionUtil;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton. init must run first, because every method uses mContext or mActivity.
 */
public class CaptureTool {
    /**
     * Never assigned here, so it holds the default 0. activityResult matches camera results on
     * that value and gallery results on 1.
     */
    public static int CAMERA_REQUEST_CODE;
    public static int GALLERY_REQUEST_CODE = 1;

    /**
     * Static, yet assigned through the instance in init. isPackageSetup, takePhoto and
     * shareImageToOther read it for the package manager and the package name.
     */
    private static Context mContext;
    /**
     * Created when the class loads, so getInstance never returns null, but its fields stay null
     * until init runs.
     */
    private static CaptureTool self = new CaptureTool();
    private AppActivity mActivity = null;
    private String mTempPhotoPath;
    /**
     * Set by takePhoto to the camera's output URI and read back in activityResult. The gallery
     * branch overwrites it with the picked image's URI.
     */
    private Uri imageUri;

    public static CaptureTool getInstance() {
        return self;
    }

    public void init(AppActivity activity, Context context) {
        this.mContext = context;
        this.mActivity = activity;
    }

    /**
     * 判断是否安装了对应的应用
     */
    public boolean isPackageSetup(String packageName) {
        // Collects the name of every installed package and then tests membership. When the manager
        // returns null the list stays empty, so the answer is false.
        PackageManager pm = mContext.getPackageManager();
        // 获取手机上所有的应用包名信息
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        // 首先遍历一下当前手机上的安装应用信息
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                packageNames.add(packageInfo.packageName);
            }
        }
        if (packageNames.contains(packageName)) {
            // 如果手机上安装了指定的应用
            return true;
        } else {
            return false;
        }
    }



    public void doCamera(final int flag) {
        try {
            // Posted to the UI thread because the permission request shows UI. An exception thrown
            // while posting is swallowed and no callback follows.
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    XXPermissions.setScopedStorage(true);
                    String[] permission;

                    // flag 1 means camera and asks for camera plus storage; any other value means
                    // gallery and asks for storage only. From Android 13 (TIRAMISU),
                    // READ_MEDIA_IMAGES replaces WRITE_EXTERNAL_STORAGE in both cases.
                    if (flag == 1) {
                        permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA,};
                        }
                    } else {
                        permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                        }
                    }
                    // Only onAllGranted moves on. A partial grant, a denial, a permanent denial or
                    // a cancelled dialog leaves the game with no reply.
                    FYPermissionUtil.with(mActivity)
                            .setAutoRequest(false)
                            .addPermissionUtilCallback(new FYPermissionUtil.OnPermissionUtilCallback() {
                                @Override
                                public void onPartGranted(List<String> grantedList) {

                                }

                                @Override
                                public void cancelDialog() {

                                }

                                @Override
                                public void onAllGranted(List<String> grantedList) {
                                    if (flag == 1) {
                                        takePhoto();
                                    } else {
                                        choosePhoto();
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedList) {

                                }

                                @Override
                                public void onNeverDenied(List<String> alwaysDeniedList) {

                                }
                            })
                            .startRequestPermission(permission);


                }
            });
        } catch (Exception e) {

        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fixed file name in the app's external Documents folder, so each capture overwrites the
        // previous one.
        mTempPhotoPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "photo.jpeg";
        // The camera app writes through this content URI. FileProvider.getUriForFile throws if no
        // provider is declared for this authority, and doCamera swallows that only when posting
        // fails, not here.
        imageUri = FileProvider.getUriForFile(mActivity, mContext.getPackageName() + ".fileprovider", new File(mTempPhotoPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        mActivity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Limits the picker to image/jpeg items. The result comes back with GALLERY_REQUEST_CODE.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        mActivity.startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture sends nothing. Any exception is only printed and the game gets no
        // callback.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image size without allocating pixels, so the
                // sample size can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                InputStream bounds = mActivity.getContentResolver().openInputStream(imageUri);
                BitmapFactory.decodeStream(bounds, null, options);
                bounds.close();
                // Cleared so that the second decode returns a real bitmap rather than only bounds.
                options.inJustDecodeBounds = false;
                int w = options.outWidth;
                int h = options.outHeight;
                int size = 1;
                //如果宽度大的话根据宽度固定大小缩放
                if (w >= h && w > 720) {
                    // Example: 4000x3000 gives 4000 / 720 = 5.55, truncated to 5. BitmapFactory
                    // rounds inSampleSize down to a power of two, so 4 is used and the result is
                    // 1000x750. A square image takes this branch too.
                    size = (int) (options.outWidth / 720f);
                } else if (w < h && h > 720) {//如果高度高的话根据高度固定大小缩放
                    size = (int) (options.outHeight / 720f);
                }
                if (size <= 0) {
                    size = 1;
                }
                options.inSampleSize = size;
                // The stream is opened again because the bounds pass consumed the first one.
                InputStream pixels = mActivity.getContentResolver().openInputStream(imageUri);
                Bitmap bitmap = BitmapFactory.decodeStream(pixels, null, options);
                pixels.close();

                // A fixed name in internal storage, so each capture replaces the previous file.
                // The game receives this absolute path.
                String photoPath = mActivity.getFilesDir() + "/takephoto_temp.jpg";
                saveMyBitmap(photoPath, bitmap);
                JSONObject jsonObject = new JSONObject();
                // Camera and gallery results both use type takePhoto; the game can tell them apart
                // by the name field.
                jsonObject.put("type", "takePhoto");
                jsonObject.put("path", photoPath);
                jsonObject.put("name", "takephoto_temp.jpg");
                mActivity.doCallback(jsonObject.toJSONString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == GALLERY_REQUEST_CODE) {
            try {
                // resultCode is not checked on this branch. A null URI sends nothing, and any
                // exception raised while reading is only printed.
                imageUri = data.getData();
                if (imageUri != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    InputStream bounds = mActivity.getContentResolver().openInputStream(imageUri);
                    BitmapFactory.decodeStream(bounds, null, options);
                    bounds.close();
                    options.inJustDecodeBounds = false;
                    int w = options.outWidth;
                    int h = options.outHeight;
                    int size = 1;
                    //如果宽度大的话根据宽度固定大小缩放
                    if (w >= h && w > 720) {
                        size = (int) (options.outWidth / 720f);
                    } else if (w < h && h > 720) {//如果高度高的话根据高度固定大小缩放
                        size = (int) (options.outHeight / 720f);
                    }
                    if (size <= 0) {
                        size = 1;
                    }
                    options.inSampleSize = size;
                    InputStream pixels = mActivity.getContentResolver().openInputStream(imageUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(pixels, null, options);
                    pixels.close();
                    // This name differs from the camera file, so picking an image does not replace
                    // the last capture.
                    String photoPath = mActivity.getFilesDir() + "/choosephoto_temp.jpg";
                    saveMyBitmap(photoPath, bitmap);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "takePhoto");
                    jsonObject.put("path", photoPath);
                    jsonObject.put("name", "choosephoto_temp.jpg");
                    mActivity.doCallback(jsonObject.toJSONString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Creates the file if it is absent, writes the bitmap as a JPEG at quality 70, then flushes
     * and closes. IO failures are only printed. A null bitmap throws out to the caller, and in
     * activityResult that stops the callback.
     */
    public void saveMyBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        try {
            file.createNewFile();
        } catch (IOException e) {
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享图片到其他app
     *
     * @param imagePath 图片存储的路径
     */
    public void shareImageToOther(String name, String imagePath) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Picks the target package from name. For the first name, the alternative package is used
        // when isPackageSetup finds it installed. Any unrecognised name sets no package, so the
        // system may offer every app that accepts an image/jpeg send.
        if (name.equals("whatsapp")) {
            if (isPackageSetup("com.whatsapp.w4b")) {
                shareIntent.setPackage("com.whatsapp.w4b");
            } else {
                shareIntent.setPackage("com.whatsapp");
            }
        } else if (name.equals("messenger")) {
            shareIntent.setPackage("com.facebook.orca");
        } else if (name.equals("facebook")) {
            shareIntent.setPackage("com.facebook.katana");
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        // The image is passed as a FileProvider content URI, and the read-grant flag added below
        // lets the receiving app open it.
        Uri uri = FileProvider.getUriForFile(mActivity, mContext.getPackageName() + ".fileprovider", new File(imagePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If the chosen package is missing, startActivity throws ActivityNotFoundException. A
        // toast appears only for the three known names; any other name fails with no message.
        try {
            mActivity.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            if (name.equals("whatsapp")) {
                Toast.makeText(mActivity, "WhatsApp have not been installed.", Toast.LENGTH_SHORT).show();
            } else if (name.equals("messenger")) {
                Toast.makeText(mActivity, "Messenger have not been installed.", Toast.LENGTH_SHORT).show();

            } else if (name.equals("facebook")) {
                Toast.makeText(mActivity, "Facebook have not been installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the same posting and permission pattern as doCamera. Only when every permission is
     * granted is the image copied into the gallery.
     */
    public void saveImage(final String file) {
        try {
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    XXPermissions.setScopedStorage(true);
                    String[] permission;
                    permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES,};
                    }
                    FYPermissionUtil.with(mActivity)
                            .setAutoRequest(false)
                            .addPermissionUtilCallback(new FYPermissionUtil.OnPermissionUtilCallback() {
                                @Override
                                public void onPartGranted(List<String> grantedList) {

                                }

                                @Override
                                public void cancelDialog() {

                                }

                                @Override
                                public void onAllGranted(List<String> grantedList) {

                                    shareImageToCamera(file);

                                }

                                @Override
                                public void onDenied(List<String> deniedList) {

                                }

                                @Override
                                public void onNeverDenied(List<String> alwaysDeniedList) {

                                }
                            })
                            .startRequestPermission(permission);


                }
            });
        } catch (Exception e) {

        }
    }


    public void shareImageToCamera(String imagePath) {
        try {
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            // Decodes the file and inserts it into the shared image collection under a title that
            // includes the current time, so repeated saves get distinct names.
            String url = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bmp, "share_live_" + System.currentTimeMillis() + ".jpeg", "share_live");
            // Broadcasts a media scan for the new item's URI so that gallery apps list the image.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url));
            mActivity.sendBroadcast(intent);
            // Success is reported only after both the insert and the broadcast. An exception is
            // logged and nothing is sent.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "saveImageSuccess");
            mActivity.doCallback(jsonObject.toJSONString());
        } catch (Exception e) {
            Log.e("Exception", "ltt saveBitmapFile0 Exception:" + e.getMessage().toString());
            e.printStackTrace();
        }
    }

    public void checkPermission() {
        try {
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    XXPermissions.setScopedStorage(true);
                    String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                    }
                    // Every outcome except a partial grant (granted, denied, permanently denied or
                    // dismissed) reports the same message, so the game learns that the request
                    // ended but not what the user chose.
                    FYPermissionUtil.with(mActivity)
                            .setAutoRequest(false)
                            .addPermissionUtilCallback(new FYPermissionUtil.OnPermissionUtilCallback() {
                                @Override
                                public void onPartGranted(List<String> grantedList) {

                                }

                                @Override
                                public void onAllGranted(List<String> grantedList) {
                                    send_event_to_game();
                                }

                                @Override
                                public void onDenied(List<String> deniedList) {
                                    send_event_to_game();
                                }

                                @Override
                                public void onNeverDenied(List<String> alwaysDeniedList) {
                                    send_event_to_game();
                                }

                                @Override
                                public void cancelDialog() {
                                    send_event_to_game();
                                }

                            })
                            .startRequestPermission(permission);
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Sends the fixed check_permission_over message and carries no grant result; the
     * checkPermission callbacks call it.
     */
    public void send_event_to_game() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "check_permission_over");
        mActivity.doCallback(jsonObject.toJSONString());
    }

}
