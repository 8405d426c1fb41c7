/*
 * Drives the profile picture dialog that opens on the main screen right after sign-up, checking
 * the gallery path (pick, crop, upload, new avatar) and the camera permission path when it is
 * refused and when it is granted. dialogView finds the dialog by its fragment tag and pickSource
 * taps its button and then picks a row from the source list that opens; each test starts from a
 * freshly signed-up main screen built by the shared base class. Row 0 of the list leads to the
 * camera permission and row 1 to a content request for images.
 */
package com.dravatix.lovebird.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.testing.AppTest;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest extends AppTest {

    /**
     * Looks the dialog fragment up by the tag it is shown under and fails the test if it is not
     * showing, then returns the root view of its dialog so the dialog's buttons and cards can be
     * found by id.
     */
    private static View dialogView(Activity main) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("profilePictureDialogFragment");
        assertNotNull(dialog);
        return dialog.requireDialog().getWindow().getDecorView();
    }

    /** The picture dialog that greets a new user: pick a source from its list. */
    private static void pickSource(Activity main, int item) {
        // The button opens a second, list-style AlertDialog, which only exists once the main
        // looper has run the click.
        dialogView(main).findViewById(R.id.button_select_profile_picture).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // getChildAt needs the list's rows to be laid out, which the idle above ensures; the
        // position is passed as both position and id.
        picker.getListView().performItemClick(picker.getListView().getChildAt(item), item, item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPickedPictureIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        Application app = (Application) context();
        // Storage access is granted up front so that choosing the gallery goes straight to the
        // content request instead of to a permission prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        // Registers an activity for image content requests so that the app's request has somewhere
        // to resolve to on the test device.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);

        Activity main = signedUpMainScreen();
        pickSource(main, 1);
        ShadowActivity shadow = Shadows.shadowOf(main);
        Intent galleryRequest = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, galleryRequest.getAction());

        // The gallery hands back a wide picture.
        File picked = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 600 by 400 picture is deliberately not square, so a square upload later proves
            // that the crop step ran.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file is returned as the gallery's result, as if the user had chosen it.
        shadow.receiveResult(galleryRequest, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();

        // The crop screen makes it square and gives it back.
        Intent cropRequest = shadow.getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());
        // The crop screen is really started from the request the app sent; its setup alone sets
        // the result that is then passed back to the main screen.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        shadow.receiveResult(cropRequest, Shadows.shadowOf(crop).getResultCode(), Shadows.shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The card that shows the chosen picture becomes visible only after a cropped result has
        // arrived.
        assertEquals(View.VISIBLE, dialogView(main).findViewById(R.id.card_view_profile_picture).getVisibility());

        dialogView(main).findViewById(R.id.button_finished).performClick();
        // Tapping finished sets the profile's picture address as the dialog closes; the address
        // points at the local loopback backend, so the wait checks for that prefix.
        assertTrue(waitFor(() -> CommonUtils.getUserProfile(main).getProfilePicture() != null
                && CommonUtils.getUserProfile(main).getProfilePicture().startsWith("http://127.0.0.1:"), 20));
        String avatar = CommonUtils.getUserProfile(main).getProfilePicture();
        // The address is set as the dialog closes; the picture is there once the upload has ended.
        byte[][] stored = new byte[1][];
        // The address can be set before the upload is complete, so reading it is retried until it
        // succeeds or 20 seconds pass.
        assertTrue(waitFor(() -> {
            try (InputStream in = new URL(avatar).openStream()) {
                stored[0] = in.readAllBytes();
                return true;
            } catch (IOException e) {
                return false;
            }
        }, 20));
        Bitmap square = BitmapFactory.decodeByteArray(stored[0], 0, stored[0].length);
        // Equal sides show that the uploaded picture is the cropped one and not the 600 by 400
        // original.
        assertEquals(square.getWidth(), square.getHeight());
    }

    @Test
    public void aDeniedPermissionOffersTheSettings() {
        Activity main = signedUpMainScreen();
        pickSource(main, 0);
        // The permission outcome is delivered straight to the activity with the request code these
        // tests use, with no real system prompt involved.
        main.onRequestPermissionsResult(23, new String[]{Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.message_camera_storage_permission_denial), ((TextView) settings.findViewById(android.R.id.message)).getText().toString());
        assertEquals(main.getString(R.string.go_to_settings), settings.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // No capture intent was started after the refusal.
        assertEquals(0, camerasOpened(main));
        // Back from the prompt, the dialog does not ask again.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(main).getLastRequestedPermission();
        ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("profilePictureDialogFragment").onResume();
        // Resuming the fragment mimics returning from the settings prompt; the same request object
        // shows that no new permission request was made.
        assertSame(asked, Shadows.shadowOf(main).getLastRequestedPermission());
    }

    /**
     * Drains every queued started intent and counts the image captures among them, so a second
     * call sees only intents started after the first call.
     */
    private static int camerasOpened(Activity main) {
        int cameras = 0;
        for (Intent started; (started = Shadows.shadowOf(main).getNextStartedActivity()) != null; )
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction()))
                cameras++;
        return cameras;
    }

    @Test
    public void aGrantedCameraPermissionOpensTheCameraOnce() {
        Application app = (Application) context();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers a camera activity so the capture intent can resolve.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Activity main = signedUpMainScreen();
        pickSource(main, 0);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Both the permission result and the following resume can lead to the camera, and the
        // count below requires that together they start exactly one capture.
        main.onRequestPermissionsResult(23, new String[]{Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // The permission prompt closes and the dialog resumes.
        ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("profilePictureDialogFragment").onResume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, camerasOpened(main));
    }
}
