/*
 * Lets the user edit the name and bio loaded from the locally stored profile. On save the name is
 * validated and the fields are written into a profile read again from storage. That profile is
 * sent through ApiManager.updateOwnProfile behind a progress dialog, and on success the profile
 * the server returns is stored locally and the screen closes. Activity results and permission
 * results are routed to the picture dialog, which is found by its tag.
 */
package com.dravatix.lovebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.fragment.ProfilePictureDialogFragment;
import com.dravatix.lovebird.utilities.CommonUtils;

/**
 * Edits the user's own name and bio and saves them to the server; the picture is changed through
 * the profile picture dialog, which uploads it itself.
 */
public class EditProfileActivity extends AppCompatActivity {
    /**
     * The same tag shows the dialog and finds it again in onActivityResult and
     * onRequestPermissionsResult; if one changes without the others, results stop reaching the
     * dialog.
     */
    private static final String PICTURE_DIALOG_TAG = "profilePictureDialogFragment";

    private EditText editTextName;
    private EditText editTextBio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        editTextName = findViewById(R.id.edit_text_name);
        editTextBio = findViewById(R.id.edit_text_bio);
        // The fields stay blank when no profile is stored; save then refuses with the name toast.
        UserProfile profile = CommonUtils.getUserProfile(this);
        if (profile != null) {
            editTextName.setText(profile.name);
            editTextBio.setText(profile.bio);
        }
        findViewById(R.id.button_change_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ProfilePictureDialogFragment().show(getSupportFragmentManager(), PICTURE_DIALOG_TAG);
            }
        });
        findViewById(R.id.button_save_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Read again at save time, so the object sent carries whatever is stored at that moment
        // rather than the copy read in onCreate.
        UserProfile profile = CommonUtils.getUserProfile(this);
        String name = editTextName.getText().toString().trim();
        // A missing stored profile reuses the enter-name toast, and a name of only spaces trims to
        // empty and is refused as well.
        if (profile == null || name.isEmpty()) {
            CommonUtils.showToastRes(this, R.string.toast_enter_name, Toast.LENGTH_SHORT);
            return;
        }
        profile.name = name;
        // The bio may be empty; only the name is required.
        profile.bio = editTextBio.getText().toString().trim();
        CommonUtils.showProgressDialog(this);
        ApiManager api = ApiManager.getInstance(this);
        // Both listener methods switch to the UI thread with runOnUiThread before touching the
        // dialog, toasts or the activity.
        api.updateOwnProfile(profile, null, null, api.getUID(), new ApiManager.OwnProfileListener() {
            @Override
            public void onError(final ApiError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.showToast(EditProfileActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void updatedUserProfile(final UserProfile updatedProfile) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.dismissProgressDialog();
                        // The server's returned profile is stored, not the locally edited object,
                        // so the server's version becomes the cached one.
                        CommonUtils.setUserProfile(EditProfileActivity.this, updatedProfile);
                        finish();
                    }
                });
            }
        });
    }

    /** The picture dialog's camera, gallery and crop results come back here; they are its. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // findFragmentByTag returns null when the dialog is not showing, and the result is then
        // dropped.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(PICTURE_DIALOG_TAG);
        if (dialog != null)
            dialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dialog's static helper gets the same tag so it can find the dialog itself.
        ProfilePictureDialogFragment.forwardPermissionsResult(this, PICTURE_DIALOG_TAG, requestCode, permissions, grantResults);
    }
}
