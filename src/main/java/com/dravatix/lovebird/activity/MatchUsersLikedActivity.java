/*
 * Lists the people who liked the user, loading pages from ApiManager.getLikers. Each request
 * passes the end date of the previous page as a cursor, which is null for the first page. The
 * returned users are appended to a list the adapter reads, and the new end date is stored for the
 * next request. An EndlessScrollListener asks for more as the list is scrolled, and its loading
 * flag stays set once an empty page arrives, which stops further paging.
 */
package com.dravatix.lovebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.EndlessScrollListener;
import com.dravatix.lovebird.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

/**
 * The people who liked the user, newest first, paged as the list is scrolled; a tap opens that
 * person's profile.
 */
public class MatchUsersLikedActivity extends AppCompatActivity {
    /**
     * Shared by the page callback and the adapter; both touch it only on the UI thread.
     */
    private final ArrayList<UserProfile> likers = new ArrayList<>();
    private final LikersAdapter adapter = new LikersAdapter();
    private EndlessScrollListener scrollListener;
    /**
     * Paging cursor: null asks for the first page, and afterwards it holds the endDate of the last
     * page received.
     */
    private Date oldest;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_users_liked);
        emptyView = findViewById(R.id.text_likers_empty);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_likers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Each onLoadMore from the scroll listener requests the next page with the current cursor.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // The first page is fetched at once, while oldest is still null.
        loadPage();
    }

    private void loadPage() {
        ApiManager.getInstance(this).getLikers(new ApiManager.LikersListener() {
            @Override
            public void onError(final ApiError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast(MatchUsersLikedActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiManager.APILikeItem[] items, final Date endDate) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback can arrive after the screen has closed; this check keeps it
                        // from touching the views then.
                        if (isDestroyed())
                            return;
                        // Null items and items without a user are skipped, so the list may grow by
                        // fewer than items.length: a page of 20 with two missing users adds 18.
                        for (ApiManager.APILikeItem item : items)
                            if (item != null && item.user != null)
                                likers.add(item.user);
                        adapter.notifyDataSetChanged();
                        // The cursor advances to the page's end date even when items were skipped.
                        oldest = endDate;
                        // The empty text shows only while no liker has been loaded at all, not
                        // merely when the latest page was empty.
                        emptyView.setVisibility(likers.isEmpty() ? View.VISIBLE : View.GONE);
                        // An empty page is the end of the list.
                        scrollListener.setLoading(items.length == 0);
                    }
                });
            }
        }, oldest);
    }

    private class LikersAdapter extends RecyclerView.Adapter<LikerViewHolder> {
        @Override
        public int getItemCount() {
            return likers.size();
        }

        @NonNull
        @Override
        public LikerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LikerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_liker, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LikerViewHolder holder, int position) {
            // Final so the click listener captures the profile of this row.
            final UserProfile liker = likers.get(position);
            holder.name.setText(liker.getName());
            // A photo is loaded only when the liker has a picture url.
            if (!CommonUtils.isNullOrEmpty(liker.getProfilePicture()))
                ImageLoader.with(MatchUsersLikedActivity.this).load(liker.getProfilePicture()).into(holder.photo);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MatchUsersLikedActivity.this, ProfileActivity.class);
                    // The profile travels as JSON in the "userProfile" extra, which
                    // ProfileActivity parses back with Gson.
                    intent.putExtra("userProfile", CommonUtils.toJson(liker));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Holds the row's two child views so binding does not repeat findViewById.
     */
    static class LikerViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;

        LikerViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.image_liker_photo);
            name = view.findViewById(R.id.text_liker_name);
        }
    }
}
