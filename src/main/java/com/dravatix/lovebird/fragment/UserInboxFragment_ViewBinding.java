/*
 * Assigns the ten views of UserInboxFragment's layout to its fields for ButterKnife, finding each
 * one by id with a type check; no click handlers are attached. The constructor runs on the UI
 * thread after the layout is inflated. A missing id or a view of the wrong class stops binding
 * with an error that names the field.
 */
package com.dravatix.lovebird.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

public class UserInboxFragment_ViewBinding implements Unbinder {
  @UiThread
  public UserInboxFragment_ViewBinding(UserInboxFragment target, View source) {
    // Each assignment replaces the field, so binding against a new view rebinds all ten.
    target.recyclerViewUserMatches = Utils.findRequiredViewAsType(source, R.id.recycler_view_user_matches, "field 'recyclerViewUserMatches'", RecyclerView.class);
    target.recyclerViewInbox = Utils.findRequiredViewAsType(source, R.id.recycler_view_inbox, "field 'recyclerViewInbox'", RecyclerView.class);
    target.constraintLayoutInboxEmpty = Utils.findRequiredViewAsType(source, R.id.constraint_layout_inbox_empty, "field 'constraintLayoutInboxEmpty'", ConstraintLayout.class);
    target.linearLayoutInbox = Utils.findRequiredViewAsType(source, R.id.linear_layout_inbox, "field 'linearLayoutInbox'", LinearLayout.class);
    target.linearLayoutInboxMessagesEmpty = Utils.findRequiredViewAsType(source, R.id.linear_layout_inbox_messages_empty, "field 'linearLayoutInboxMessagesEmpty'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    // The swipe refresh layout and the scroll view are cast to these androidx classes, so the
    // layout must use them or subclasses.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.textViewLoveBird = Utils.findRequiredViewAsType(source, R.id.text_view_love_bird, "field 'textViewLoveBird'", TextView.class);
    target.textViewLoveBirdConversation = Utils.findRequiredViewAsType(source, R.id.text_view_love_bird_conversation, "field 'textViewLoveBirdConversation'", TextView.class);
    target.textViewNewMatches = Utils.findRequiredViewAsType(source, R.id.text_view_new_matches, "field 'textViewNewMatches'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
