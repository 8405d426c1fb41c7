/*
 * Lets the user pick a profile picture from the camera or the gallery, crop it to a square,
 * preview it and upload it when the dialog closes. A tap opens the picker menu, which checks
 * access first. If access is missing, a request goes out through the activity and
 * pendingPermissionRequest records which picker to open once access arrives, either in
 * onRequestPermissionsResult or in onResume. The picked file goes to the cropper, whose result
 * lands in onActivityResult and is kept in croppedUri. onDismiss uploads that with the cached
 * profile loaded in onViewCreated.
 */
package com.dravatix.lovebird.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.levibostian.shutter_android.Shutter;
import com.levibostian.shutter_android.builder.ShutterResultCallback;
import com.levibostian.shutter_android.builder.ShutterResultListener;
import com.levibostian.shutter_android.builder.ShutterPickPhotoGalleryBuilder;
import com.levibostian.shutter_android.builder.ShutterTakePhotoBuilder;
import com.levibostian.shutter_android.vo.ShutterResult;
import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.ImageLoader;
import com.dravatix.lovebird.utilities.PrefsManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * The hosting activity must hand its permission results to forwardPermissionsResult, because both
 * access checks request permissions on the activity, not the fragment.
 */
public class ProfilePictureDialogFragment extends DialogFragment {

    @BindView(R.id.button_finished)
    Button buttonFinished;
    @BindView(R.id.button_select_profile_picture)
    ImageButton buttonSelectProfilePicture;
    @BindView(R.id.card_view_profile_picture)
    CardView cardViewProfilePicture;
    @BindView(R.id.image_view_profile_picture)
    ImageView imageViewProfilePicture;
    /**
     * Own profile, read from CommonUtils in onViewCreated; uploadProfilePicture replaces its media
     * and sends it to the server.
     */
    private UserProfile profile;

    /**
     * The camera or gallery builder that was started last, kept so that onActivityResult can pass
     * it results that do not come from the cropper.
     */
    private ShutterResultListener imagePicker;

    private int pendingPermissionRequest = 0; // 1=camera, 2=storage
    /**
     * Set only by a successful crop, and a later crop overwrites it; while it is non-null,
     * onDismiss uploads the picture.
     */
    private Uri croppedUri = null;

    /**
     * Also sends the camera request when access is missing, so false means a request is already
     * under way (or there is no activity); the answer comes back under code 23.
     */
    private boolean hasCameraPermission() {
        if (getActivity() == null) return false;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 23);
            return false;
        }
        return true;
    }

    /**
     * Same as hasCameraPermission but for reading storage, under code 82; both codes must match
     * the cases in onRequestPermissionsResult.
     */
    private boolean hasStoragePermission() {
        if (getActivity() == null) return false;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 82);
            return false;
        }
        return true;
    }

    /**
     * Starts the crop activity on the picked file, writing into a new file from
     * CommonUtils.createImageFile; the cropper is started from the activity, so its result is
     * delivered to that activity.
     */
    private void cropImage(@NonNull String imagePath) {
        if (getActivity() == null) {
            return;
        }

        try {
            String cropFilePath = CommonUtils.createImageFile(getActivity());
            if (cropFilePath == null) {
                CommonUtils.showToastRes(getActivity(), R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
                return;
            }
            // Fixes the crop at 1:1 and bounds the result to between 300 and 2000 pixels a side;
            // rotation is allowed but flipping is not.
            CropImage.ActivityBuilder imageCropBuilder = CropImage.activity(Uri.fromFile(new File(imagePath)));
            imageCropBuilder.setAllowRotation(true);
            imageCropBuilder.setAspectRatio(1, 1);
            imageCropBuilder.setAllowFlipping(false);
            imageCropBuilder.setFixAspectRatio(true);
            imageCropBuilder.setGuidelines(CropImageView.Guidelines.ON);
            imageCropBuilder.setMinCropResultSize(300, 300);
            imageCropBuilder.setMaxCropResultSize(2000, 2000);
            imageCropBuilder.setCropMenuCropButtonTitle(getString(R.string.title_crop_image));
            imageCropBuilder.setOutputUri(Uri.fromFile(new File(cropFilePath)));
            imageCropBuilder.start(getActivity());

        } catch (Exception e) {
            CommonUtils.showToastRes(getActivity(), R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Used after a denial when the system will no longer show its own prompt; it sends the user to
     * the app's settings page, and isStorage picks which message is shown.
     */
    private void showPermissionRationale(final boolean isStorage) {
        if (getContext() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.title_permission_required);
        if (isStorage) {
            builder.setMessage(R.string.message_storage_permission_denied);
        } else {
            builder.setMessage(R.string.message_camera_storage_permission_denial);
        }
        // The user must press one of the two buttons to close it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Back from the settings, onResume opens the picker if access was granted there.
                pendingPermissionRequest = isStorage ? 2 : 1;
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.no_thank_you, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Items are indexed 0 camera, 1 gallery, 2 cancel; cancel matches no branch and only closes
     * the list.
     */
    private void showPickerOptions() {
        if (getContext() == null) return;
        AlertDialog.Builder imagePickerDialogBuilder = new AlertDialog.Builder(getContext());
        imagePickerDialogBuilder.setTitle(R.string.title_select_picture)
                .setItems(new String[]{getString(R.string.title_camera), getString(R.string.title_gallery), getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (hasCameraPermission()) {
                                // Clearing the flag keeps onResume from opening a second picker.
                                pendingPermissionRequest = 0;
                                openCamera();
                            } else {
                                // hasCameraPermission has already sent the request; the flag lets
                                // onResume or the permission result open the camera later.
                                pendingPermissionRequest = 1;
                            }
                        } else if (which == 1) {
                            if (hasStoragePermission()) {
                                pendingPermissionRequest = 0;
                                openGallery();
                            } else {
                                pendingPermissionRequest = 2;
                            }
                        }
                    }
                });
        imagePickerDialogBuilder.show();
    }

    /**
     * Takes a photo with Shutter into app-private storage; the builder is kept in imagePicker
     * because its result arrives through onActivityResult and must be passed back to it.
     */
    private void openCamera() {
        ShutterTakePhotoBuilder cameraShutter = Shutter.with(this).takePhoto();
        cameraShutter.usePrivateAppInternalStorage();
        cameraShutter.snap(new ShutterResultCallback() {
            @Override
            public void onError(String msg, Throwable err) {
                CommonUtils.showToastRes(getContext(), R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
            }

            @Override
            public void onComplete(ShutterResult cameraSelection) {
                // Skips the crop once the fragment is detached.
                if (!isDetached()) {
                    try {
                        cropImage(cameraSelection.getAbsoluteFilePath());
                    } catch (Exception e) {
                        CommonUtils.showToastRes(getContext(), R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        imagePicker = cameraShutter;
    }

    /**
     * Same flow as openCamera but picks an existing image; whichever builder ran last owns
     * imagePicker.
     */
    private void openGallery() {
        ShutterPickPhotoGalleryBuilder galleryShutter = Shutter.with(this).getPhotoFromGallery();
        galleryShutter.usePrivateAppInternalStorage();
        galleryShutter.snap(new ShutterResultCallback() {
            @Override
            public void onError(String msg, Throwable err) {
                CommonUtils.showToastRes(getContext(), R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
            }

            @Override
            public void onComplete(ShutterResult cameraSelection) {
                if (!isDetached()) {
                    try {
                        cropImage(cameraSelection.getAbsoluteFilePath());
                    } catch (Exception e) {
                        CommonUtils.showToastRes(getContext(), R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        imagePicker = galleryShutter;
    }

    /** The storage's download address, a server setting. */
    private String storageUrl() {
        // Falls back from the current settings to the cached ones; if neither gives a storage
        // address, the default in a new UrlSettings is used.
        WelcomeSettings settings = WelcomeSettings.getInstanceWCacheFallback(getContext());
        WelcomeSettings.UrlSettings urls = settings == null ? null : settings.getURLs();
        return urls != null && urls.storage != null ? urls.storage : new WelcomeSettings.UrlSettings().storage;
    }

    /**
     * Builds one media entry pointing at a new storage path and sends it, with the bitmap, to
     * updateOwnProfile; the local profile is stored again only when the server answers with an
     * updated one.
     */
    private void uploadProfilePicture(@Nullable Uri croppedUri) {
        if (getContext() == null) return;
        Bitmap croppedBitmap = null;
        // If decoding fails, the bitmap stays null and updateOwnProfile receives null.
        if (croppedUri != null) {
            try {
                croppedBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), croppedUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Without a uid no storage path can be built, so the user only sees a toast.
        String uid = ApiManager.getInstance(getContext()).getUID();
        if (uid == null) {
            CommonUtils.showToast(getContext(), getResources().getString(R.string.toast_something_wrong_try_again), Toast.LENGTH_SHORT);
        } else {
            // Six slots, of which only slot 0 is filled before the array goes to setMedia.
            UserProfile.UserMedia[] userMedia = new UserProfile.UserMedia[6];
            String file_id = UUID.randomUUID().toString();
            // With uid u1 and random id abc, path is pp/u1/abc; URL encoding turns it into
            // pp%2Fu1%2Fabc before the storage address goes in front and ?alt=media is appended.
            String path = "pp/" + uid + "/" + file_id;

            UserProfile.UserMedia tempMedia = profile.new UserMedia();
            tempMedia.setType(1);
            tempMedia.setId(file_id);
            try {
                String encodedUrl = URLEncoder.encode(path, "utf-8");
                tempMedia.setUrl(storageUrl() + encodedUrl + "?alt=media");
            } catch (UnsupportedEncodingException e) {
                CommonUtils.showToast(getContext(), getResources().getString(R.string.toast_something_wrong_try_again), Toast.LENGTH_SHORT);
                e.printStackTrace();
                return;
            }

            userMedia[0] = tempMedia;
            if (profile != null) {
                profile.setMedia(userMedia);
                ApiManager.getInstance(getContext()).updateOwnProfile(profile, croppedBitmap, file_id, uid, new ApiManager.OwnProfileListener() {

                    @Override
                    public void onError(ApiError e) {
                        // Errors show only while the fragment is attached and the message is not
                        // empty; otherwise they are dropped.
                        if (!isDetached() && getContext() != null && e != null) {
                            if (!CommonUtils.isNullOrEmpty(e.getMessage())) {
                                CommonUtils.showToast(getContext(), e.getMessage(), Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public void updatedUserProfile(final UserProfile profile) {
                        if (!isDetached() && getContext() != null) {
                            // Stores the server's updated profile through CommonUtils, only while
                            // the fragment is still attached.
                            CommonUtils.setUserProfile(getContext(), profile);
                        }
                    }
                });
            }
        }
    }

    /**
     * Closing the dialog triggers onDismiss and so the upload; if dismiss throws, for example
     * after state was saved, dismissAllowingStateLoss is tried, and a second failure is only
     * recorded.
     */
    @OnClick(R.id.button_finished)
    void addProfilePicture() {
        try {
            dismiss();
        } catch (Exception e) {
            try {
                dismissAllowingStateLoss();
            } catch (Exception ex) {
                try {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Handles the cropper's result here and passes every other result to the active Shutter
     * builder; if the builder does not claim it, the default handling runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (getContext() == null) return;
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(intent);

            if (resultCode == Activity.RESULT_OK) {
                // Keeping the uri delays the upload until onDismiss; the preview is shown in a
                // 120dp square and takes the select button's place.
                croppedUri = result.getUri();

                int size = (int) CommonUtils.dpToPixels(120, getContext());
                ImageLoader.with(this).load(croppedUri)
                        .apply(new RequestOptions().override(size, size))
                        .into(imageViewProfilePicture);
                cardViewProfilePicture.setVisibility(View.VISIBLE);
                buttonSelectProfilePicture.setVisibility(View.GONE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                CommonUtils.showToastRes(getContext(), R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
                Exception error = result.getError();
                FirebaseCrashlytics.getInstance().recordException(error);
            }
            return;
        }
        // Before any picker has started, results that are not from the cropper are ignored.
        if (imagePicker != null) {
            try {
                if (!imagePicker.onActivityResult(requestCode, resultCode, intent)) {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
            } catch (Exception e) {
                CommonUtils.showToastRes(getContext(), R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_add_profile_pic, container, false);
        // Binds the annotated views and click handlers through
        // ProfilePictureDialogFragment_ViewBinding.
        ButterKnife.bind(this, dialogView);
        return dialogView;
    }

    @Override
    public void onDetach() {
        if (getContext() != null) {
            // Records that the picture prompt was shown each time the fragment detaches, whether
            // or not a picture was chosen.
            PrefsManager.getInstance(getContext()).setProfilePicAsked(true);
        }
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal after a successful crop, including back or a touch outside, not
        // only the finished button.
        if (croppedUri != null) {
            uploadProfilePicture(croppedUri);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 23:
                if (getActivity() == null || grantResults.length <= 0) return;
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        pendingPermissionRequest = 0;
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                            showPermissionRationale(false);
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pendingPermissionRequest = 0;
                        openCamera();
                    }
                } catch (IndexOutOfBoundsException ignored) {
                }
                break;
            case 82:
                if (getActivity() == null || grantResults.length <= 0) return;
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        pendingPermissionRequest = 0;
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showPermissionRationale(true);
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pendingPermissionRequest = 0;
                        openGallery();
                    }
                } catch (IndexOutOfBoundsException ignored) {
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The dialog asks for its permissions through its activity, which hands the results on here.
     */
    public static void forwardPermissionsResult(FragmentActivity activity, String tag, int requestCode, String[] permissions, int[] grantResults) {
        // Finds the dialog by the tag it was shown with; if there is none, the result is dropped.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog != null)
            dialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Retries the pending picker each time the fragment resumes; a denial clears the flag, so it
     * asks again only after the user goes to the settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingPermissionRequest == 1) {
            // If access is still missing, this sends a new request, and a denial of it clears the
            // flag in onRequestPermissionsResult.
            if (hasCameraPermission()) {
                openCamera();
                pendingPermissionRequest = 0;
            }
        }
        if (pendingPermissionRequest == 2) {
            if (hasStoragePermission()) {
                openGallery();
                pendingPermissionRequest = 0;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getContext() != null) {
            // Loads the cached profile that uploadProfilePicture later edits; it stays null when
            // there is no context.
            profile = CommonUtils.getUserProfile(getContext());
        }
    }

    @OnClick(R.id.button_select_profile_picture)
    void selectPicture() {
        showPickerOptions();
    }
}
