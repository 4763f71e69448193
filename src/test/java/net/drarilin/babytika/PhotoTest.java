/*
 * Tests picking a child's photo on three forms. For ProfileEdit, the Gallery provider answers
 * MediaStore queries with one file whose EXIF orientation is set. The image the server receives
 * after submit is decoded to check its scaled, turned size. For AddBaby, the camera permission is
 * requested and granted, CaptureImage runs with the JpegCamera shadow, and its result is fed back;
 * ChildInfo then takes the same result. On each form the picture view is checked to be round, and
 * its Base64 string is measured with size.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** A photo from the camera (CaptureImage) or the gallery, shown round and sent as Base64. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoTest.JpegCamera.class)
public class PhotoTest {

    /**
     * The picture is 40 wide and 30 high; the bytes the shadow camera hands back are expected
     * unchanged in CaptureImage's result.
     */
    static final byte[] JPEG = DashboardViewTest.jpeg(40, 30);

    /** Robolectric's camera shadow, its picture a 40×30 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(JPEG, null);
        }
    }

    /** The media store: whatever is picked is the one file it holds. */
    public static class Gallery extends ContentProvider {
        /**
         * The path is static because Robolectric creates the provider itself, so it must be set
         * before the query runs.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row with one value, so the projection must name exactly one column or
            // addRow throws. The uri and selection are ignored, so any picked uri gives this file.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Presses the form's photo button, then one of the two buttons of its dialog. */
    static void choosePhoto(Activity form, int photoButton, int option) {
        form.findViewById(photoButton).performClick();
        // The dialog is taken as the latest one shown, so this must follow the click at once.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /** Width and height of a Base64 JPEG. */
    static int[] size(String base64) {
        byte[] image = Base64.decode(base64, Base64.DEFAULT);
        // Decoding yields only the dimensions to compare; the pixels are not checked.
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    @Test
    public void cameraAndGalleryPhotosAreShownRoundAndSent() throws Exception {
        // nanoTime gives the child a new name on each run.
        String name = "Shapla" + System.nanoTime();
        String[] account = TestSupport.account(new String[]{name, DashboardViewTest.bornAgo(Calendar.MONTH, 1), ""});
        ListView children = SettingsTest.childList(account[2]);

        // Gallery, permission held: an 80×60 picture marked "rotate 90" is sent 512 wide, turned.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(DashboardViewTest.jpeg(80, 60));
        }
        ExifInterface exif = new ExifInterface(picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Gallery.path = picked.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The read permission is already held, so the gallery opens without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileEdit edit = SettingsTest.editFirst(children);
        choosePhoto(edit, R.id.add_baby_btnImageChange, R.id.add_image_btnGallery);
        Intent toGallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, toGallery.getAction());
        shadowOf(edit).receiveResult(toGallery, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        DashboardViewTest.assertRound(edit.findViewById(R.id.add_baby_imgChildPhoto));
        SettingsTest.open(edit, edit.findViewById(R.id.add_baby_btnSubmit), DashboardView.class);
        String sent = new JSONObject(DashboardViewTest.serverLogin(account[2], TestSupport.PASSWORD))
                .getJSONArray("baby_dtls").getJSONObject(0).getString("image");
        // Scaling 80×60 to 512 wide gives 512×384 (60 × 512 / 80 = 384); turned by 90°, it is 384
        // wide and 512 high.
        assertArrayEquals(new int[]{384, 512}, size(sent));

        // Camera: its permission asked for first; CaptureImage hands back the camera's JPEG.
        AddBaby add = Robolectric.buildActivity(AddBaby.class).setup().get();
        choosePhoto(add, R.id.add_baby_btnImageChange, R.id.add_image_btnCapture);
        // CAMERA is not yet granted here, so AddBaby asks for it before opening the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        add.onRequestPermissionsResult(AddBaby.CAMERA_PERMISSIONS_REQUEST, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent toCamera = shadowOf(add).getNextStartedActivityForResult().intent;
        CaptureImage capture = Robolectric.buildActivity(CaptureImage.class, toCamera).setup().get();
        SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.capture_image_surfaceCamera)).getHolder();
        // Robolectric creates no real surface, so the test calls surfaceCreated on each registered
        // callback itself, after which the camera's parameters can be read.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The largest picture size no wider than 1280 of 320, 640 and 800.
        assertEquals(800, capture.camera.getParameters().getPictureSize().width);
        // The click goes through takePicture, so the JpegCamera shadow's bytes become the result.
        capture.findViewById(R.id.capture_image_btnCapture).performClick();
        // CaptureImage finishes with RESULT_OK and the bytes under "imageByteArray".
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent photo = shadowOf(capture).getResultIntent();
        assertArrayEquals(JPEG, photo.getByteArrayExtra("imageByteArray"));
        shadowOf(add).receiveResult(toCamera, Activity.RESULT_OK, photo);
        DashboardViewTest.assertRound(add.findViewById(R.id.add_baby_imgChildPhoto));
        // Turned upright: the 40×30 picture goes out 30×40.
        assertArrayEquals(new int[]{30, 40}, size(add.imageString));

        // The registration form takes the camera's picture the same way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is granted now, so ChildInfo opens the camera without asking; the earlier result
        // intent is reused as its answer.
        ChildInfo register = Robolectric.buildActivity(ChildInfo.class).setup().get();
        choosePhoto(register, R.id.child_info_btnImageChange, R.id.add_image_btnCapture);
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo);
        DashboardViewTest.assertRound(register.findViewById(R.id.child_info_imgChildPhoto));
        assertArrayEquals(new int[]{30, 40}, size(register.imageString));
    }
}
