/*
 * Lists viewed-profile entries in a RecyclerView with an optional loading footer after the last
 * user. addUsers only appends data. showLoadingFooter and hideLoadingFooter flip the footer flag
 * and, once setRecyclerView has supplied the list, post the matching notification to it. Tapping a
 * user row opens ProfileActivity for that user.
 */
package com.dravatix.lovebird.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.ProfileActivity;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ApiManager.APIProfileViewItem> users;
    private RecyclerView recyclerView;
    private boolean footerShown;
    private Date dateLimit = new Date(System.currentTimeMillis() + 86400L);

    public UserListAdapter(ArrayList<ApiManager.APIProfileViewItem> u, Context c) {
        users = u;
        context = c;
    }

    /**
     * Appends without notifying the RecyclerView; the new rows show once a refresh runs, such as
     * the full one posted by hideLoadingFooter.
     */
    public void addUsers(ArrayList<ApiManager.APIProfileViewItem> newUsers) {
        if (this.users == null) {
            this.users = new ArrayList<>();
        }

        this.users.addAll(newUsers);
    }

    public int getUserCount() {
        return users != null ? users.size() : 0;
    }

    /**
     * The footer's position equals the user count, e.g. 10 users put it at index 10. Posting runs
     * the notification after the RecyclerView's current pass, since notifying during layout or
     * scroll callbacks is not allowed. Without a RecyclerView only the flag changes.
     */
    public void showLoadingFooter() {
        footerShown = true;
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(getUserCount());
                }
            });
        }
    }

    /**
     * A full refresh, rather than removing one row, also brings in users that addUsers appended
     * while the footer was up.
     */
    public void hideLoadingFooter() {
        footerShown = false;
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setRecyclerView(RecyclerView v) {
        recyclerView = v;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, e.g. 10 users give 11 rows.
        return footerShown ? getUserCount() + 1 : getUserCount();
    }

    // 1 = user row, 2 = loading footer
    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only while it is shown; every other position
        // is a user row.
        if (position == getUserCount() && footerShown) {
            return 2;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof UserViewHolder) {
            UserViewHolder matchViewHolder = (UserViewHolder) holder;

            // There is no header offset, so the adapter position is directly the index into users.
            if (users.get(position).isSeen()) {
                matchViewHolder.unseenBadge.setVisibility(View.GONE);
            } else {
                matchViewHolder.unseenBadge.setVisibility(View.VISIBLE);
            }

            UserProfile user = users.get(position).getUser();

            // The photo, text and tap start cleared so a recycled row never shows or opens the
            // previous user when this one has no user, picture, name or birthday.
            matchViewHolder.photo.setVisibility(View.GONE);
            // The name stays empty unless the user has both a name and a birthday and a context is
            // set.
            matchViewHolder.nameText.setText(null);
            matchViewHolder.card.setOnClickListener(null);

            if (user != null) {
                if (!CommonUtils.isNullOrEmpty(user.getProfilePicture())) {
                    ImageLoader.with(context).load(user.getProfilePicture()).into(matchViewHolder.photo);
                    matchViewHolder.photo.setVisibility(View.VISIBLE);
                }

                if (context != null && user.getName() != null && user.getBirthday() != null) {
                    String formattedBirthdate = CommonUtils.formatBirthday(user);
                    matchViewHolder.nameText.setText(String.format(context.getString(R.string.user_birthdate), user.name, formattedBirthdate));
                }

                matchViewHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, ProfileActivity.class);
                        // The user goes to ProfileActivity as a JSON string in the userProfile
                        // extra.
                        i.putExtra("userProfile", CommonUtils.toJson(user));
                        context.startActivity(i);
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates a user row and type 2 the loading layout that the match list also uses.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_user, parent, false);
            return new UserViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            return new FooterViewHolder(view);
        }

        return null;
    }

    /**
     * Views of one user row, found once at inflation so binding only sets their content.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView photo;
        public TextView nameText;
        public TextView unseenBadge;

        public UserViewHolder(View view) {
            super(view);

            card = view.findViewById(R.id.view_match);
            photo = view.findViewById(R.id.img_photo);
            AppCompatImageButton nameButton = view.findViewById(R.id.name_btn);
            nameText = view.findViewById(R.id.txt_name);
            unseenBadge = view.findViewById(R.id.txt_unseen_badge);
        }
    }

    /**
     * The footer is never bound, so it keeps no view references.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }
}
