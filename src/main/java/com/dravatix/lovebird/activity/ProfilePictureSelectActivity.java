/*
 * Lets the user pick a profile picture during signup from the camera or the gallery, crop it to a
 * square and see it on screen. Tapping the picture button opens a source dialog, and the chosen
 * branch checks its runtime permission first; if it has to ask, the pick resumes from
 * onRequestPermissionsResult. The Shutter builder is kept in activeResultHandler so
 * onActivityResult can pass it the camera or gallery result, whose callback then calls startCrop.
 * The crop screen's result comes back to onActivityResult too, which loads the cropped file into
 * the image view and swaps the button for the card.
 */
package com.dravatix.lovebird.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.request.RequestOptions;
import com.levibostian.shutter_android.Shutter;
import com.levibostian.shutter_android.builder.ShutterResultCallback;
import com.levibostian.shutter_android.builder.ShutterResultListener;
import com.levibostian.shutter_android.builder.ShutterPickPhotoGalleryBuilder;
import com.levibostian.shutter_android.builder.ShutterTakePhotoBuilder;
import com.levibostian.shutter_android.vo.ShutterResult;
import com.dravatix.lovebird.R;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.ImageLoader;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

// Screen for selecting/skipping profile picture during signup
public class ProfilePictureSelectActivity extends AppCompatActivity {

  // Cropper config
  private final static int aspectX = 1;       // square crop
  /**
   * With setFixAspectRatio(true) in startCrop, these values hold the crop frame at 1:1.
   */
  private final static int aspectY = 1;

  // Permission request codes
  private static final int cameraPermission = 23;
  /**
   * onRequestPermissionsResult switches on these codes to know which request is answering: 82
   * resumes the gallery pick and 23 the camera pick.
   */
  private static final int storagePermission = 82;

  // UI views
  @BindView(R.id.content_signup_main) ConstraintLayout mainContent;
  @BindView(R.id.iv_signup_profile) ImageView imageViewProfilePicture;
  @BindView(R.id.ib_signup_profile) ImageButton buttonSelectProfilePicture;
  @BindView(R.id.tv_signup_skip) TextView textViewSkip;
  @BindView(R.id.cv_signup_profile) CardView cardViewProfilePicture;
  @BindView(R.id.ll_signup_progress) LinearLayout linearLayoutSignUpProgress;

  // Currently active camera/gallery handler from Shutter library
  private ShutterResultListener activeResultHandler;

  // Adjusts top margin by the status bar height
  private void applyTopMargin() {
    int statusBarHeight = CommonUtils.getStatusBarHeight(this);
    // The cast assumes mainContent's parent is a FrameLayout; any other parent layout would throw
    // ClassCastException here.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainContent.getLayoutParams();
    // Only the top margin is set, to the status bar height, so a 24 px status bar gives a 24 px
    // top margin with the other margins zero.
    params.setMargins(0, statusBarHeight, 0, 0);
  }

  // Requests camera permission if not already granted
  private boolean ensureCameraPermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermission);
      // Returning false stops the caller from opening the camera now; if the user grants access,
      // onRequestPermissionsResult starts the camera pick instead.
      return false;
    }
    return true;
  }

  // Requests storage permission if not already granted
  private boolean ensureStoragePermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermission);
      // As with the camera, a false return defers the gallery pick to onRequestPermissionsResult.
      return false;
    }
    return true;
  }

  // Launches the crop screen for the picked image
  private void startCrop(String remoteSource) {
    try {
      String destination = CommonUtils.createImageFile(this);
      // The crop screen needs a file to write its output to; if none could be created, the crop is
      // not started and only a toast is shown.
      if (destination == null) {
        CommonUtils.showToastRes(this, R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
        return;
      }

      // The picked image's absolute path is wrapped as a file Uri to serve as the crop input.
      CropImage.ActivityBuilder builder = CropImage.activity(Uri.fromFile(new File(remoteSource)));
      builder.setAllowRotation(true);
      builder.setAspectRatio(aspectX, aspectY);
      builder.setAllowFlipping(false);
      builder.setFixAspectRatio(true);
      builder.setGuidelines(CropImageView.Guidelines.ON);
      // The cropped output is kept between 300 and 2000 pixels per side.
      builder.setMinCropResultSize(300, 300);
      builder.setMaxCropResultSize(2000, 2000);
      builder.setCropMenuCropButtonTitle(getString(R.string.title_crop_image));
      builder.setOutputUri(Uri.fromFile(new File(destination)));
      // This starts the crop screen, whose result comes back to onActivityResult.
      builder.start(this);
    } catch (Exception iae) {
      // Any failure while building or starting the crop, such as a bad source path, ends in the
      // same generic toast.
      CommonUtils.showToastRes(this, R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
    }
  }

  // Returns true if the device has a camera
  private boolean hasCamera() {
    // FEATURE_CAMERA_ANY counts any camera, front, back or external.
    return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
  }

  // Shows a dialog prompting user to enable permission in settings
  private void showPermissionDialog(boolean forStorage) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.title_attention);
    if (forStorage) {
      builder.setMessage(R.string.message_storage_permission_denied);
    } else {
      builder.setMessage(R.string.message_camera_storage_permission_denial);
    }
    // The dialog can only be closed through one of its two buttons.
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Opens this app's page in system settings, where the denied permission can be switched
        // on.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    });
    builder.setNegativeButton(R.string.no_thank_you, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  // Shows a dialog for choosing camera or gallery
  private void showImageSourceDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The item order sets the indexes onClick checks: 0 is camera, 1 is gallery, and 2 (cancel)
    // matches neither branch, so the dialog just closes.
    builder.setTitle(R.string.title_select_picture).setItems(
        new String[]{
            getString(R.string.title_camera),
            getString(R.string.title_gallery),
            getString(R.string.cancel)
        },
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            if (which == 0) {      // camera option
              // On a device without a camera this choice does nothing and no permission is
              // requested.
              if (hasCamera() && ensureCameraPermission()) {
                pickFromCamera();
              }
            } else if (which == 1) { // gallery option
              if (ensureStoragePermission()) {
                pickFromGallery();
              }
            }
          }
        });
    builder.show();
  }

  // Launches the camera via Shutter
  private void pickFromCamera() {
    ShutterTakePhotoBuilder handler = Shutter.with(this).takePhoto();
    handler.usePrivateAppInternalStorage();
    handler.snap(new ShutterResultCallback() {
      @Override
      public void onError(String errorMessage, Throwable throwable) {
        CommonUtils.showToastRes(ProfilePictureSelectActivity.this, R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
      }

      @Override
      public void onComplete(ShutterResult result) {
        // The result can arrive after the activity has been destroyed; starting the crop then is
        // skipped.
        if (!ProfilePictureSelectActivity.this.isDestroyed()) {
          try {
            ProfilePictureSelectActivity.this.startCrop(result.getAbsoluteFilePath());
          } catch (Exception iae) {
            CommonUtils.showToastRes(ProfilePictureSelectActivity.this, R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
          }
        }
      }
    });
    // Kept so onActivityResult can route the camera's result to Shutter; each new pick replaces
    // the previous handler.
    activeResultHandler = handler;
  }

  // Launches the gallery via Shutter
  private void pickFromGallery() {
    ShutterPickPhotoGalleryBuilder handler = Shutter.with(this).getPhotoFromGallery();
    handler.usePrivateAppInternalStorage();
    handler.snap(new ShutterResultCallback() {
      @Override
      public void onError(String errorMessage, Throwable throwable) {
        CommonUtils.showToastRes(ProfilePictureSelectActivity.this, R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
      }

      @Override
      public void onComplete(ShutterResult result) {
        if (!ProfilePictureSelectActivity.this.isDestroyed()) {
          try {
            ProfilePictureSelectActivity.this.startCrop(result.getAbsoluteFilePath());
          } catch (Exception iae) {
            CommonUtils.showToastRes(ProfilePictureSelectActivity.this, R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
          }
        }
      }
    });
    // Replaces any earlier handler, so only the most recent pick receives results.
    activeResultHandler = handler;
  }

  @OnClick(R.id.tv_signup_skip)
  void skipProfilePicture() {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent iResponse) {
    // The crop screen's result is checked first and never reaches the Shutter handler.
    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      CropImageView.CropResult result = CropImage.getActivityResult(iResponse);
      if (resultCode == RESULT_OK) {
        Uri cropUri = result.getUri();
        // The thumbnail is 120 dp square, e.g. 360 px on a screen with density 3.0, which keeps
        // Glide from decoding the full crop.
        int imageSize = (int) CommonUtils.dpToPixels(120, this);
        ImageLoader.with(this).load(cropUri).apply(new RequestOptions().override(imageSize, imageSize)).into(imageViewProfilePicture);
        // After a successful crop the picture card is shown and the select button hidden.
        cardViewProfilePicture.setVisibility(View.VISIBLE);
        buttonSelectProfilePicture.setVisibility(View.GONE);
      } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
        CommonUtils.showToastRes(this, R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
      }
    } else {
      // With no pick started there is no handler, and the result is dropped.
      if (activeResultHandler != null) {
        try {
          // A false return means Shutter did not claim this request code, so the result goes to
          // the superclass.
          if (!activeResultHandler.onActivityResult(requestCode, resultCode, iResponse)) {
            super.onActivityResult(requestCode, resultCode, iResponse);
          }
        } catch (Exception iao) {
          CommonUtils.showToastRes(this, R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile_picture_select);
    // Binding must follow setContentView so the views exist, and applyTopMargin needs mainContent
    // to be bound already.
    ButterKnife.bind(this);
    applyTopMargin();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case storagePermission: {
        if (grantResults.length > 0) {
          try {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
              // After a denial, a false rationale flag means the system will no longer show the
              // prompt, so the dialog points the user to settings instead.
              if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showPermissionDialog(true);
              }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              // Storage was just granted, so the gallery pick that was waiting on it continues.
              pickFromGallery();
            }
          } catch (IndexOutOfBoundsException iaeo) {
          }
        }
        return;
      }
      case cameraPermission: {
        if (grantResults.length > 0) {
          try {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
              if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showPermissionDialog(false);
              }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              // Camera access was just granted, so the camera pick continues.
              pickFromCamera();
            }
          } catch (IndexOutOfBoundsException iaeo) {
          }
        }
        return;
      }
      default: {
        // Any request code other than the two above goes to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  // Profile picture button opens image source dialog
  @OnClick(R.id.ib_signup_profile)
  void selectPicture() {
    // The camera and gallery choice and their permission checks all start from here.
    showImageSourceDialog();
  }

  // Continues to the main screen
  @OnClick(R.id.ib_signup_cont)
  void addProfilePicture() {
    startActivity(new Intent(this, MainActivity.class));
    // finish removes this screen, so Back from MainActivity does not return to it.
    finish();
  }
}
