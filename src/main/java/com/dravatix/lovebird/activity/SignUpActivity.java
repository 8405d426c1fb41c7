/*
 * Collects the name, gender and birthday for a new account, then saves them on the server and
 * moves on to the main screen. Gender is stored only as which tick image is visible, and the
 * birthday is kept in a Calendar that the date picker updates. continueClicked checks the fields,
 * writes them into the cached or freshly loaded UserProfile and calls updateOwnProfile. On success
 * it sets the sign-up flag and opens MainActivity. Meanwhile a Timer thread moves a photo slider
 * forward every 500 ms by posting scroll steps to the UI thread. Touch input on the slider is
 * consumed.
 */
package com.dravatix.lovebird.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.adapter.PhotoSliderAdapter;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.utilities.AutoScrollLayoutManager;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.PrefsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SignUpActivity extends AppCompatActivity {

    @BindView(R.id.linearLayoutMale)
    LinearLayout linearLayoutMale;
    @BindView(R.id.linearLayoutFemale)
    LinearLayout linearLayoutFemale;
    @BindView(R.id.imageViewMaleTick)
    ImageView imageViewMaleTick;
    @BindView(R.id.imageViewFemaleTick)
    ImageView imageViewFemaleTick;
    @BindView(R.id.textViewMale)
    TextView textViewMale;
    @BindView(R.id.textViewFemale)
    TextView textViewFemale;
    @BindView(R.id.textViewBirthday)
    TextView textViewBirthday;
    @BindView(R.id.editTextName)
    EditText editTextName;
    @BindView(R.id.recyclerViewPhotoSlider)
    RecyclerView recyclerViewPhotoSlider;

    /**
     * The profile being edited, from the cache or from loadOwnProfile. While it is null, Continue
     * does nothing.
     */
    private UserProfile userProfile;

    private AutoScrollLayoutManager layoutManager;
    /**
     * Fires sliderTask on a background thread; cancelled in onDestroy.
     */
    private Timer sliderTimer;
    /**
     * Holds the chosen birthday. onCreate sets its start value, which is also the date the picker
     * opens on.
     */
    private Calendar calendar = Calendar.getInstance();
    private List<Integer> photoResIds = new ArrayList<>();
    /**
     * Target index of the slider. It is incremented on the timer thread and read on the UI thread.
     */
    private int sliderPosition = 0;

    /**
     * Selecting one gender hides the other tick and greys its label, so at most one tick is
     * visible at a time.
     */
    @OnClick void maleClicked() {
        if (imageViewFemaleTick.getVisibility() == View.VISIBLE) {
            imageViewFemaleTick.setVisibility(View.GONE);
            textViewFemale.setTextColor(getResources().getColor(R.color.gender_unselected));
        }
        imageViewMaleTick.setVisibility(View.VISIBLE);
        textViewMale.setTextColor(getResources().getColor(R.color.gender_selected));
    }

    @OnClick void femaleClicked() {
        if (imageViewMaleTick.getVisibility() == View.VISIBLE) {
            imageViewMaleTick.setVisibility(View.GONE);
            textViewMale.setTextColor(getResources().getColor(R.color.gender_unselected));
        }
        imageViewFemaleTick.setVisibility(View.VISIBLE);
        textViewFemale.setTextColor(getResources().getColor(R.color.gender_selected));
    }

    /**
     * Checks run in order: name, then gender, then birthday. The first failure shows a toast and
     * returns.
     */
    @OnClick void continueClicked() {
        String name = editTextName.getText().toString();
        String birthday = textViewBirthday.getText().toString();

        if (CommonUtils.isNullOrEmpty(name)) {
            CommonUtils.showToastRes(this, R.string.toast_enter_name, Toast.LENGTH_SHORT);
            return;
        }

        if (imageViewMaleTick.getVisibility() == View.GONE && imageViewFemaleTick.getVisibility() == View.GONE) {
            CommonUtils.showToastRes(this, R.string.toast_select_gender, Toast.LENGTH_SHORT);
            return;
        }

        // An unchanged hint label means no date was picked, even though the calendar already holds
        // its default value.
        if (birthday.equals(getString(R.string.select_birthday_hint))) {
            CommonUtils.showToastRes(this, R.string.toast_select_birthday, Toast.LENGTH_SHORT);
            return;
        }

        // If the profile has not loaded yet, the tap is silently ignored.
        if (userProfile != null) {
            userProfile.setName(name);
            userProfile.setBirthday(calendar.getTime());
            CommonUtils.logVerbose("SignUpActivity : ", "" + userProfile.getBirthday());
            // Gender is sent as 1 for a visible male tick and 2 for a visible female tick.
            if (imageViewMaleTick.getVisibility() == View.VISIBLE) {
                userProfile.setGender(1);
            }
            if (imageViewFemaleTick.getVisibility() == View.VISIBLE) {
                userProfile.setGender(2);
            }

            CommonUtils.showProgressDialog(this);
            ApiManager.getInstance(this).updateOwnProfile(userProfile, null, null, null, new ApiManager.OwnProfileListener() {
                @Override
                public void onError(ApiError error) {
                    if (!isDestroyed()) {
                        CommonUtils.dismissProgressDialog();
                        // An error with no message closes the progress dialog without a toast.
                        if (error != null && error.getMessage() != null && !CommonUtils.isNullOrEmpty(error.getMessage())) {
                            CommonUtils.showToast(SignUpActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void updatedUserProfile(UserProfile userProfile) {
                    if (!isDestroyed()) {
                        CommonUtils.dismissProgressDialog();
                        // The sign-up flag is saved before navigating. finish removes this screen
                        // from the back stack.
                        PrefsManager.getInstance(SignUpActivity.this).setUserSignUpSet(true);
                        Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * The latest date that can be picked is today minus 18 years. For example, on day D the picker
     * stops at day D eighteen years earlier.
     */
    @OnClick void birthdaySelectionClicked() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        Calendar eighteenYearsAgo = Calendar.getInstance();
        eighteenYearsAgo.add(Calendar.YEAR, -18);
        datePickerDialog.getDatePicker().setMaxDate(eighteenYearsAgo.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it is stored as is. With Locale.US, month
     * 4 and day 7 show as 05/07 followed by the four-digit year.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "MM/dd/yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            textViewBirthday.setText(sdf.format(calendar.getTime()));

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ButterKnife.bind(this);

        // The month argument is zero-based, so 0 is January.
        calendar.set(1990, 0, 1);

        photoResIds.add(R.drawable.slider_photo1);
        photoResIds.add(R.drawable.slider_photo2);
        photoResIds.add(R.drawable.slider_photo3);
        photoResIds.add(R.drawable.slider_photo4);
        photoResIds.add(R.drawable.slider_photo5);
        photoResIds.add(R.drawable.slider_photo6);
        photoResIds.add(R.drawable.slider_photo7);
        photoResIds.add(R.drawable.slider_photo8);
        photoResIds.add(R.drawable.slider_photo9);
        photoResIds.add(R.drawable.slider_photo10);

        // The adapter gets the ten drawable IDs added above.
        PhotoSliderAdapter adapter = new PhotoSliderAdapter(this, photoResIds);
        layoutManager = new AutoScrollLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewPhotoSlider.setLayoutManager(layoutManager);
        recyclerViewPhotoSlider.setAdapter(adapter);
        setupPhotoSlider();

        // First tick right away, then one every 500 ms.
        sliderTimer = new Timer();
        sliderTimer.schedule(sliderTask, 0, 500);

        // Uses the cached profile when there is one; otherwise it is fetched from the server.
        userProfile = CommonUtils.getUserProfile(this);
        if (userProfile == null) {
            loadOwnProfile();
        }
    }

    @Override
    protected void onDestroy() {
        if (sliderTimer != null) {
            sliderTimer.cancel();
            sliderTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the Timer thread. The index is incremented here, but the scroll is posted to the
     * RecyclerView because views must be changed on the UI thread.
     */
    private TimerTask sliderTask = new TimerTask() {
        @Override
        public void run() {
            sliderPosition++;
            // scrollRunnable is a field declared after this task. It is already set by the time
            // the timer starts in onCreate, and this check also covers the case where it is not.
            if (recyclerViewPhotoSlider != null && scrollRunnable != null) {
                recyclerViewPhotoSlider.post(scrollRunnable);
            }
        }
    };

    /**
     * Smooth-scrolls the slider to the current sliderPosition.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (layoutManager != null && recyclerViewPhotoSlider != null) {
                layoutManager.smoothScrollToPosition(recyclerViewPhotoSlider, null, sliderPosition);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void setupPhotoSlider() {
        // Returning true consumes every touch event, so only the timer moves the slider.
        recyclerViewPhotoSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // disable scrolling by touch
            }
        });
    }

    /**
     * Only the success callback is shown here. It stores the profile in the field and the cache,
     * then closes the progress dialog.
     */
    private void loadOwnProfile() {
        CommonUtils.showProgressDialog(this);
        ApiManager.getInstance(this).getOwnProfile(new ApiManager.UserProfileListener() {
            @Override
            public void gotUserProfile(UserProfile user) {
                userProfile = user;
                CommonUtils.setUserProfile(SignUpActivity.this, user);
                CommonUtils.dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored attribution ID is cleared before it is recorded, so each stored value is sent
        // once. It stays stored until a resume happens while the user is logged in.
        String attributionId = PrefsManager.getInstance(this).getAdjustAttributionId();
        if (!CommonUtils.isNullOrEmpty(attributionId) && ApiManager.getInstance(this).isUserLoggedIn()) {
            PrefsManager.getInstance(this).setAdjustAttributionId(null);
            ApiManager.getInstance(this).recordAdjustAttributionData();
        }
    }
}
