/*
 * Shows a list of matches in a RecyclerView, optionally preceded by a likes header row and
 * followed by a loading row. The header exists whenever unseenLikeCount is not -1. Every match
 * row's adapter position is its index in the match list plus getHeaderCount(). mergeMatches folds
 * new or updated matches into the held list, keeps it sorted newest first, and sends move, change
 * or insert notifications instead of a full refresh. Rows are bound only while the context is a
 * live MainActivity: header taps open the liked-users screen and match taps open the message
 * screen.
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
import com.dravatix.lovebird.activity.MainActivity;
import com.dravatix.lovebird.activity.MatchUsersLikedActivity;
import com.dravatix.lovebird.activity.MessageActivity;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private boolean hasLikesHeader;
    /**
     * -1 means no likes header; 0 or more puts the header at position 0, with a badge only above
     * 0. setUnseenLikeCount sends no notification, so the header appears or vanishes only when the
     * list is next refreshed.
     */
    private int unseenLikeCount = -1;
    /**
     * Held match list, re-sorted after each merged item; it may be null until the first
     * mergeMatches, which then adopts the given list as it is, without sorting or notifying.
     */
    private ArrayList<ApiManager.MatchItem> matches;

    public MatchListAdapter(ArrayList<ApiManager.MatchItem> matches, Context context) {
        this.matches = matches;
        this.context = context;
    }

    /**
     * Number of rows before the first match: 1 with the likes header, else 0; every conversion
     * between adapter position and match index adds or subtracts this.
     */
    private int getHeaderCount() {
        return unseenLikeCount == -1 ? 0 : 1;
    }

    // 1 = likes header, 2 = match row
    private int getMatchViewType(int matchIndex) {
        boolean hasHeaders = unseenLikeCount != -1;
        // With the header on, only position 0 is the header; without it every position, including
        // 0, is a match row.
        int viewType = matchIndex == 0 && hasHeaders ? 1 : 2;

        return viewType;
    }

    // newest match first, matches without a date last
    private void sortMatchesByDate() {
        Collections.sort(matches, new Comparator<ApiManager.MatchItem>() {
            public int compare(ApiManager.MatchItem a, ApiManager.MatchItem b) {
                Comparable keyA = a.matchAt;
                Comparable keyB = b.matchAt;

                if (keyA == null && keyB == null) {
                    return 0;
                } else if (keyA == null) {
                    return 1;
                } else if (keyB == null) {
                    return -1;
                } else {
                    // Negating the natural order puts the larger (later) matchAt first; e.g. keys
                    // 5 and 9 give -(5 vs 9), a positive result, so 9 sorts before 5.
                    // Collections.sort is stable, so equal keys keep their relative order.
                    return -1 * keyA.compareTo(keyB);
                }
            }
        });
    }

    public void addMatches(ArrayList<ApiManager.MatchItem> matches) {
        mergeMatches(matches, false);
    }

    public int getMatchCount() {
        return matches != null ? matches.size() : 0;
    }

    /**
     * Incoming matches are paired with held ones by user uid; a hit replaces that entry and
     * anything else is appended, and the list is re-sorted after every single item so each
     * notification describes one step. Incoming items without a user are dropped. Example with the
     * header on: held [A, B], incoming B' with the latest matchAt; B is at index 1, after sorting
     * B' is at index 0, so the list gets notifyItemMoved(2, 1) and then notifyItemChanged(1).
     */
    public void mergeMatches(ArrayList<ApiManager.MatchItem> matches, boolean cacheOnly) {
        if (this.matches == null) {
            this.matches = matches;
        } else {
            ArrayList<String> deviceMatchIds = new ArrayList<>();
            HashMap<String, ApiManager.MatchItem> deviceMatchIndexedById = new HashMap<>();

            for (ApiManager.MatchItem match : this.matches) {
                // A held match without a user has no id, so no incoming match replaces it.
                String matchId = match.user == null ? null : match.user.getUid();
                deviceMatchIndexedById.put(matchId, match);
                deviceMatchIds.add(matchId);
            }

            int offset = this.matches.size();

            for (ApiManager.MatchItem match : matches) {
                if (match.user == null) {
                    continue;
                }

                String matchId = match.user.getUid();

                // Positions are indexes into the match list; the header row is added when notifying.
                int devicePosition = deviceMatchIds.indexOf(matchId);

                // indexOf returns the first held entry with this uid, so if two held entries share
                // a uid only the earlier one is replaced.
                if (devicePosition >= 0) {
                    this.matches.set(devicePosition, match);
                    // Sorting right after the replacement moves the item to its new place; the
                    // move is reported from the old index to the new one, and then the change
                    // refreshes the row's content.
                    sortMatchesByDate();

                    int actualPosition = this.matches.indexOf(match);
                    notifyItemMoved(devicePosition + getHeaderCount(), actualPosition + getHeaderCount());
                    notifyItemChanged(actualPosition + getHeaderCount());
                } else {
                    // A new match is appended and then sorted into place, so the insert is
                    // reported at its sorted index, not at the end.
                    this.matches.add(match);
                    sortMatchesByDate();

                    notifyItemInserted(this.matches.indexOf(match) + getHeaderCount());
                }

                deviceMatchIndexedById.put(matchId, match);
                // The id list is rebuilt because sorting shifted indexes; otherwise the next
                // incoming item would be looked up at stale positions. It also makes a second
                // incoming item with the same uid replace the first instead of being appended
                // again.
                deviceMatchIds = new ArrayList<>();

                for (ApiManager.MatchItem m : this.matches) {
                    deviceMatchIds.add(m.user == null ? null : m.user.getUid());
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // Matches, plus the loading row when hasLikesHeader is true, plus the likes header; e.g. 3
        // matches with both on give 3 + 1 + 1 = 5 rows.
        return (hasLikesHeader ? getMatchCount() + 1 : getMatchCount()) + getHeaderCount();
    }

    // 3 = loading row after the last match
    @Override
    public int getItemViewType(int position) {
        // The loading row sits right after the last match, in that example at position 3 + 1 = 4;
        // every other position goes through getMatchViewType.
        if (position == getMatchCount() + getHeaderCount() && hasLikesHeader) {
            return 3;
        }

        return getMatchViewType(position);
    }

    public void setUnseenLikeCount(int cnt) {
        unseenLikeCount = cnt;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With any context other than a live MainActivity nothing is bound, so rows keep what they
        // showed before; the loading row is never bound.
        if (context instanceof MainActivity && !((MainActivity) context).isDestroyed()) {
            if (holder instanceof LikesHeaderViewHolder) {
                LikesHeaderViewHolder likesViewHolder = (LikesHeaderViewHolder) holder;

                // Icon and badge are hidden first and shown again only for a count above 0, so a
                // recycled header with a count of 0 shows neither.
                likesViewHolder.icon.setVisibility(View.GONE);
                likesViewHolder.countBadge.setVisibility(View.GONE);

                if (unseenLikeCount > 0) {
                    likesViewHolder.countBadge.setText(String.valueOf(unseenLikeCount));
                    likesViewHolder.icon.setVisibility(View.VISIBLE);
                    likesViewHolder.countBadge.setVisibility(View.VISIBLE);
                }

                likesViewHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, MatchUsersLikedActivity.class);
                        // The count is read when the tap happens, so it is the latest
                        // setUnseenLikeCount value, not the one at bind time.
                        i.putExtra("unseenLikeCount", unseenLikeCount);
                        context.startActivity(i);
                    }
                });

            } else if (holder instanceof MatchViewHolder) {
                MatchViewHolder matchViewHolder = (MatchViewHolder) holder;

                // Subtracting the header count turns the adapter position into a match index, e.g.
                // position 1 with the header on is matches[0].
                if (matches.get(position - getHeaderCount()).isSeen()) {
                    matchViewHolder.unseenBadge.setVisibility(View.GONE);
                } else {
                    matchViewHolder.unseenBadge.setVisibility(View.VISIBLE);
                }

                UserProfile user = matches.get(position - getHeaderCount()).getUser();

                // The photo, text and tap start cleared so a recycled row never shows or opens the
                // previous user when this one has no user, picture or birthday.
                matchViewHolder.photo.setVisibility(View.GONE);
                matchViewHolder.nameText.setText(null);
                matchViewHolder.card.setOnClickListener(null);

                if (user != null) {
                    if (!CommonUtils.isNullOrEmpty(user.getProfilePicture())) {
                        ImageLoader.with(context).load(user.getProfilePicture()).into(matchViewHolder.photo);
                        matchViewHolder.photo.setVisibility(View.VISIBLE);
                    }

                    if (context != null && user.getName() != null && user.getBirthday() != null) {
                        String formattedBirthdate = CommonUtils.formatBirthday(user);
                        // Name and age are set only when both are present.
                        matchViewHolder.nameText.setText(String.format(context.getString(R.string.user_birthdate), user.name, formattedBirthdate));
                    }

                    matchViewHolder.card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, MessageActivity.class);
                            // The user goes to MessageActivity as a JSON string in the userProfile
                            // extra.
                            i.putExtra("userProfile", CommonUtils.toJson(user));
                            context.startActivity(i);
                        }
                    });
                }
            }
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_likes_header, parent, false);
            return new LikesHeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_match, parent, false);
            return new MatchViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            return new LoadingViewHolder(view);
        }

        return null;
    }

    public class MatchViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView photo;
        public TextView nameText;
        public TextView unseenBadge;

        public MatchViewHolder(View view) {
            super(view);

            card = view.findViewById(R.id.view_match);
            photo = view.findViewById(R.id.img_photo);
            AppCompatImageButton nameButton = view.findViewById(R.id.name_btn);
            nameText = view.findViewById(R.id.txt_name);
            unseenBadge = view.findViewById(R.id.txt_unseen_badge);
        }
    }

    /**
     * The header reuses the view_match id for its card, which takes the tap listener just like a
     * match row's card.
     */
    public class LikesHeaderViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView countBadge;
        public ImageView icon;

        public LikesHeaderViewHolder(View view) {
            super(view);

            card = view.findViewById(R.id.view_match);
            countBadge = view.findViewById(R.id.txt_like_count);
            icon = view.findViewById(R.id.img_follow_circle);

            ImageView rightIcon = view.findViewById(R.id.img_right_arrow);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }
}
