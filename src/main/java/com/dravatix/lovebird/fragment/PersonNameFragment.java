/*
 * Shows a greeting built from a person's name and, when an image URL is given, that person's photo
 * in a card. newInstance packs the name and URL into the argument bundle, onCreate reads them back
 * into fields, and onCreateView builds the view from those fields. Keeping the values in the
 * arguments means they survive the framework recreating the fragment.
 */
package com.dravatix.lovebird.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.ImageLoader;

public class PersonNameFragment extends Fragment {
    private static final String BUNDLE_KEY_PERSON_NAME_ID = "BUNDLE_KEY_PERSON_NAME_ID";
    private static final String BUNDLE_KEY_PERSON_REAL_IMAGE_URL_ID = "BUNDLE_KEY_PERSON_REAL_IMAGE_URL_ID";

    /**
     * Null if the fragment was created without arguments or the bundle lacks the key, because
     * getString returns null for a missing key.
     */
    private String personName;
    private String personImageUrl;

    /**
     * Either value may be null; a null or empty URL only means no photo is shown.
     */
    public static PersonNameFragment newInstance(Context context, String personName, String personImageUrl) {
        final PersonNameFragment f = (PersonNameFragment) Fragment.instantiate(context,
                PersonNameFragment.class.getName());

        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_PERSON_NAME_ID, personName);
        args.putString(BUNDLE_KEY_PERSON_REAL_IMAGE_URL_ID, personImageUrl);
        f.setArguments(args);
        return f;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            personName = args.getString(BUNDLE_KEY_PERSON_NAME_ID);
            personImageUrl = args.getString(BUNDLE_KEY_PERSON_REAL_IMAGE_URL_ID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which reads both fields.
        readArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_person_name, container, false);

        // Person Name
        TextView personNameTextView = (TextView) v.findViewById(R.id.tv_feedback_greeting);
        // The name fills the placeholder in the text_hey_x string resource, so the wording comes
        // from localized resources.
        personNameTextView.setText(String.format(getString(R.string.text_hey_x), personName));

        // Person Real Photo
        if (!CommonUtils.isNullOrEmpty(personImageUrl)) {
            // The card is only looked up and made visible when a non-empty URL exists; otherwise
            // it keeps whatever visibility the layout gives it.
            CardView cardView = (CardView) v.findViewById(R.id.card_view_feedback_greeting);
            ImageView imageViewFeedbackGreeting = (ImageView) v.findViewById(R.id.image_view_feedback_greeting);
            // The image is loaded into the view before the card is shown, so the card never
            // appears with an unrequested image.
            ImageLoader.with(this).load(personImageUrl).into(imageViewFeedbackGreeting);
            cardView.setVisibility(View.VISIBLE);
        }
        return v;
    }
}
