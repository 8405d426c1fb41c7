/*
 * Shows a one-to-one chat with the user whose profile arrives as JSON in the launching intent, and
 * sends text messages to that user. onCreate reads the profile, sets conversationId and attaches a
 * server message listener; that listener's first batch and later updates fill a MessageAdapter,
 * and scrolling near the top pages in older messages bounded by oldestMessageDate. Sending adds a
 * pending message to the list at once and removes it again on error. Some errors open the coin
 * purchase or subscription screens, which, on returning RESULT_OK, make onActivityResult resend
 * the pending text. A free-message counter and allowance in PrefsManager decide between sending,
 * the subscription screen and a rate-us card, and onDestroy detaches the listener and clears the
 * shared session id.
 */
package com.dravatix.lovebird.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.dravatix.lovebird.adapter.MessageAdapter;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.CoinInfo;
import com.dravatix.lovebird.api.ConversationMessage;
import com.dravatix.lovebird.api.ConversationTextMessage;
import com.dravatix.lovebird.api.InsufficientCoinsException;
import com.dravatix.lovebird.api.SubOffer;
import com.dravatix.lovebird.api.SubscriptionFailedError;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.ImageLoader;
import com.dravatix.lovebird.utilities.OfferTracker;
import com.dravatix.lovebird.utilities.PrefsManager;
import com.dravatix.lovebird.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

public class MessageActivity extends AppCompatActivity {

  private static final String TAG = MessageActivity.class.getSimpleName();

  @BindView(R.id.progress_view)
  LinearLayout progressView;
  @BindView(R.id.profileImageViewContainer)
  CardView profileImageViewContainer;
  @BindView(R.id.top_divider)
  View topDivider;
  @BindView(R.id.profileImageView)
  ImageView profileImageView;
  @BindView(R.id.textViewUsername)
  TextView textViewUsername;
  @BindView(R.id.editTextMessage)
  EditText editTextMessage;
  @BindView(R.id.messageRecyclerView)
  RecyclerView messageRecyclerView;
  @BindView(R.id.buttonSend)
  ImageButton buttonSend;
  @BindView(R.id.empty_view_linearlayout)
  LinearLayout emptyViewLinearlayout;
  @BindView(R.id.empty_imageView_profile)
  ImageView emptyImageViewProfile;
  @BindView(R.id.empty_view_textview_username)
  TextView emptyViewTextviewUsername;
  @BindView(R.id.empty_view_textview_lastconversation)
  TextView emptyViewTextviewLastconversation;
  @BindView(R.id.empty_view_textview_desc)
  TextView emptyViewTextviewDesc;
  @BindView(R.id.imageView_online_status_indicator)
  ImageView imageViewOnlineStatusIndicator;
  @BindView(R.id.toolbar_subtitle)
  TextView toolbarSubtitle;
  @BindView(R.id.container_give_us_5_stars)
  CardView containerGiveUs5Stars;

  /**
   * The profile's uid, also published as CommonUtils.sessionId. It keys sending, paging and the
   * listener that onDestroy detaches, and it stays null when the profile has no uid.
   */
  private String conversationId = null;
  private MessageAdapter adapter;
  /**
   * Latest cursor from gotMessageUpdates or from a successful send, passed along with the next
   * send.
   */
  private String messageCursor = null;
  /**
   * The optimistic message last added by sendTextMessage. It is cleared only when that same send
   * succeeds, so after an error it still holds the text that onActivityResult resends.
   */
  private ConversationTextMessage pendingMessage;
  /**
   * Set only when an update batch actually grew the list, so the delayed runnable scrolls to the
   * newest message only then.
   */
  private boolean loadingNewMessages;
  /**
   * Lower date bound for the next page of older messages. Null means no paging, either before the
   * first batch or after a page came back empty.
   */
  private Date oldestMessageDate = null;
  private RecyclerView.OnScrollListener scrollListener;
  private UserProfile userProfile;
  /**
   * Kept so onDestroy can dismiss the overflow menu dialog; the blocked dialog is not stored here.
   */
  private AlertDialog dialog;

  /**
   * Shows the rate-us card when the free messages are used up, the user has not already taken the
   * offer and remote settings enable it. Example: count 3, allowance 3, flag unset and
   * isRateUsDialogEnabled true shows the card; count 2 with allowance 3 does not.
   */
  private void maybeShowRateUs(int freeMessageCount, int freeMessageAllowanceCount) {
    WelcomeSettings welcomeSettings = WelcomeSettings.getInstance();
    if (welcomeSettings != null && welcomeSettings.UI != null) {
      CommonUtils.logVerbose(TAG, "isRateUsDialogEnabled: " + welcomeSettings.UI.isRateUsDialogEnabled);
    }
    if (freeMessageCount >= freeMessageAllowanceCount &&
      !PrefsManager.getInstance(this).isGiveUs5StarsMessage() &&
      welcomeSettings != null && welcomeSettings.UI != null && welcomeSettings.UI.isRateUsDialogEnabled) {
      containerGiveUs5Stars.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns the last adapter item with its id set to conversationId, for onBackPressed. The result
   * is null when there is no adapter, and any exception while reading the item is swallowed to
   * null as well.
   */
  private ConversationMessage getLastMessage() {
    try {
      if (adapter != null) {
        ConversationMessage message = adapter.getItem(adapter.getItemCount() - 1);

        message.setId(conversationId);
        return message;
      }
    } catch (Exception e1) {
    }
    return null;
  }

  /**
   * Adds the text as a self-owned pending message with a fresh client id, so it shows at once,
   * then sends it. The first message of an empty chat creates the adapter and attaches the paging
   * listener; later ones are appended and scrolled to.
   */
  private void sendTextMessage(String message) {
    String clientMessageId = UUID.randomUUID().toString();
    pendingMessage = new ConversationTextMessage(null, clientMessageId, null, ConversationMessage.OWNER_SELF, ConversationMessage.TYPE_TEXT_MESSAGE, null, message);
    if (adapter == null) {
      adapter = new MessageAdapter(new ArrayList<ConversationMessage>() {{
        add(pendingMessage);
      }}, this);
      messageRecyclerView.clearOnScrollListeners();
      messageRecyclerView.addOnScrollListener(scrollListener);
      messageRecyclerView.setAdapter(adapter);
    } else {
      adapter.addMessage(pendingMessage);
      messageRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    updateEmptyView();
    // Clearing the field also switches the send button back to its empty background through the
    // TextWatcher.
    editTextMessage.setText(null);

    // Captured so the success callback can tell whether pendingMessage still refers to this send.
    final ConversationTextMessage sent = pendingMessage;
    ApiManager.getInstance(this).sendMessage(message, conversationId, messageCursor, clientMessageId, new ApiManager.MessageSendListener() {
      @Override
      public void onError(ApiError apiError) {
        if (isDestroyed()) return;
        hideKeyboard();
        // The failed message leaves the list, but pendingMessage is kept so it can be resent after
        // a purchase or subscription.
        if (adapter != null && pendingMessage != null) {
          adapter.removeMessage(pendingMessage);
        }
        updateEmptyView();
        if (apiError != null) {
          // Checked by type before the error codes, so a coin shortage goes to the purchase screen
          // with request code 135.
          if (apiError instanceof InsufficientCoinsException) {
            startActivityForResult(new Intent(MessageActivity.this, PurchaseCoinActivity.class), 135);
          } else if (apiError.getErrorCode() == ApiError.INVALID_CONVERSATION) {
            if (apiError.getMessage() != null && !apiError.getMessage().isEmpty()) {
              CommonUtils.showToast(MessageActivity.this, apiError.getMessage(), Toast.LENGTH_SHORT);
            } else
              CommonUtils.showToast(MessageActivity.this, getString(R.string.toast_something_wrong_try_again), Toast.LENGTH_SHORT);
            // An invalid conversation closes the chat after the toast.
            finish();
          } else if (apiError.getErrorCode() == ApiError.BLOCK)
            showBlockedDialog();
          else if (apiError.getErrorCode() == ApiError.NO_PRIOR_MESSAGE) {
            CommonUtils.showToastRes(MessageActivity.this, R.string.toast_no_prior_message, Toast.LENGTH_SHORT);
          } else if (apiError.getErrorCode() == ApiError.LIMITING_ERROR) {
            CommonUtils.showMessageDialog(MessageActivity.this, apiError.getMessage(), false);
          } else if (apiError.getErrorCode() == ApiError.SUBSCRIPTION_FAILED) {
            // Passes the offer carried by the error when it has one; openSubscription also accepts
            // null.
            SubscriptionFailedError subscriptionFailedError = (apiError instanceof SubscriptionFailedError) ? (SubscriptionFailedError) apiError : null;
            openSubscription(subscriptionFailedError);
          }
        }

      }

      @Override
      public void onSuccess(String id, String message_text, String cursor, CoinInfo coinInfo) {
        if (isDestroyed()) return;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            messageCursor = cursor;
            // A newer message sent meanwhile stays pending.
            if (pendingMessage == sent)
              pendingMessage = null;
          }
        });
      }
    });
  }

  /**
   * Two-item list: choosing the first item, report, only shows a confirmation toast, and the
   * second just closes the list.
   */
  private void showOverflowMenu() {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

    String[] items = {getString(R.string.action_report), getString(R.string.cancel)};
    alertDialog.setTitle(R.string.title_select_picture)
      .setItems(items, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (which == 0) {
            CommonUtils.showToastRes(MessageActivity.this, R.string.toast_reported, Toast.LENGTH_SHORT);
          }
        }
      });
    dialog = alertDialog.show();
  }

  /**
   * Opens the subscription screen built by OfferTracker with the error's offer, or with none.
   * Source 4 plus the person's name and picture is used when the chat profile is known, and 8
   * otherwise. Request code 199 routes the result to onActivityResult.
   */
  private void openSubscription(SubscriptionFailedError subscriptionFailedError) {
    SubOffer subOffer = null;
    if (subscriptionFailedError != null && subscriptionFailedError.getOfferData() != null) {
      subOffer = subscriptionFailedError.getOfferData();
    }
    Intent intent = OfferTracker.getInstance().buildIntent(MessageActivity.this, subOffer);
    if (userProfile != null) {
      intent.putExtra(SubscriptionOptionsActivity.subscriptionSourceBundleId, 4);
      intent.putExtra("SUBSCRIPTION_SOURCE_MESSAGE_PERSON_NAME_BUNDLE_ID", userProfile.getName());
      intent.putExtra("SUBSCRIPTION_SOURCE_MESSAGE_PERSON_IMAGE_URL_BUNDLE_ID", userProfile.getProfilePicture());
    } else
      intent.putExtra(SubscriptionOptionsActivity.subscriptionSourceBundleId, 8);
    startActivityForResult(intent, 199);
  }

  /**
   * Non-cancelable notice. Its only button records the conversation through CommonUtils and closes
   * the chat.
   */
  private void showBlockedDialog() {
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MessageActivity.this);
    alertBuilder.setTitle(R.string.title_attention);
    alertBuilder.setMessage(R.string.message_blocked);
    alertBuilder.setCancelable(false);
    alertBuilder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        CommonUtils.addPendingTag(conversationId);
        CommonUtils.addPendingMessage(conversationId);
        MessageActivity.this.finish();
      }
    });
    AlertDialog dialog = alertBuilder.create();
    dialog.show();
  }

  /**
   * Shows the empty state instead of the list whenever there is no adapter or the adapter holds no
   * items.
   */
  private void updateEmptyView() {
    if (adapter == null || adapter.getItemCount() == 0) {
      emptyViewLinearlayout.setVisibility(View.VISIBLE);
      messageRecyclerView.setVisibility(View.GONE);
    } else {
      emptyViewLinearlayout.setVisibility(View.GONE);
      messageRecyclerView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Records that the offer was taken, grants one extra free message by raising the allowance,
   * opens the store page and hides the card. Example: count 4 and allowance 4 become 4 and 5, so
   * the next sendMessage passes the free-message check.
   */
  @OnClick
  void give5StarsClicked() {
    PrefsManager.getInstance(this).setGiveUs5StarsMessage(true);
    PrefsManager.getInstance(this).setUserEarnedOneFreeMessage(true);
    PrefsManager.getInstance(this).setFreeMessageAllowanceCount(PrefsManager.getInstance(this).getFreeMessageAllowanceCount() + 1);
    CommonUtils.openPlayStore(this);
    containerGiveUs5Stars.setVisibility(View.GONE);
  }

  @OnClick
  void goBack() {
    onBackPressed();
  }

  /**
   * Opens the profile screen with the same profile serialized back to JSON.
   */
  @OnClick
  void goToProfile()
  {
    Intent intent = new Intent(this, ProfileActivity.class);
    intent.putExtra("userProfile", CommonUtils.toJson(userProfile));
    startActivity(intent);
  }

  /**
   * Handles results from the coin purchase (135) and subscription (199) screens. RESULT_OK resends
   * the pending text as a new message with a new client id. Any other result only refreshes the
   * empty state, since the failed message was already removed.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (isDestroyed()) return;
    if (requestCode == 135 || requestCode == 199) {
      if (resultCode == Activity.RESULT_OK) {
        if (pendingMessage != null)
          sendTextMessage(pendingMessage.getMessage_text());
      } else
        updateEmptyView();
    }
  }

  /**
   * Hands the last message to CommonUtils.lastConversationMessage, only when it has a timestamp,
   * and clears the session id before leaving.
   */
  @Override
  public void onBackPressed() {
    ConversationMessage conversationMessage = getLastMessage();
    if (conversationMessage != null && conversationMessage.getTimestamp() != null)
      CommonUtils.lastConversationMessage = conversationMessage;
    CommonUtils.sessionId = null;
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message);

    // Binding must come before any view field is touched below.
    ButterKnife.bind(this);

    // Checks the rate-us card once on open, using the stored counters.
    maybeShowRateUs(PrefsManager.getInstance(this).getFreeMessageCount(), PrefsManager.getInstance(this).getFreeMessageAllowanceCount());

    // Swaps the send button background between empty and ready as the text goes to and from zero
    // length.
    editTextMessage.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @SuppressWarnings("deprecation")
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0)
          buttonSend.setBackgroundResource(R.drawable.bg_send_button_empty);
        else
          buttonSend.setBackgroundResource(R.drawable.bg_send_button_ready);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    messageRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

    messageRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // the list got shorter (e.g. the keyboard opened), keep the last message visible
        if (bottom < oldBottom) {
          messageRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
              // The catch covers the adapter still being null before any message exists.
              try {
                messageRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
              } catch (Exception e) {
              }
            }
          }, 100);

        }
      }
    });

    //scrolling up
    scrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Loads an older page when the first visible item is at index 0 to 5, for example index 3
        // after scrolling up. isLoading blocks a second request while one is in flight, and a null
        // oldestMessageDate stops paging.
        if (adapter.isLoading) return;
        int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (pastVisibleItems <= 5) {
          if (adapter != null && oldestMessageDate != null) {
            adapter.isLoading = true;
            ApiManager.getInstance(MessageActivity.this).getConversationMessages(conversationId, oldestMessageDate, new ApiManager.ConversationMessagesPageListener() {
              @Override
              public void onSuccess(ConversationMessage[] conversationMessages, Date oldestMessageDate) {
                if (isDestroyed()) return;
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    // A new oldest date moves the paging bound. An empty page clears it, so no
                    // further pages are requested.
                    if (oldestMessageDate != null)
                      MessageActivity.this.oldestMessageDate = oldestMessageDate;
                    if (adapter == null || conversationMessages == null || conversationMessages.length <= 0) {
                      MessageActivity.this.oldestMessageDate = null;
                    } else {
                      ArrayList<ConversationMessage> messages = new ArrayList<>(Arrays.asList(conversationMessages));
                      adapter.addOlderMessages(messages);
                      adapter.isLoading = false;
                    }
                  }
                });
              }
            });
          }
        }
      }
    };

    // The profile JSON extra is required; without it the screen shows an error toast and finishes.
    if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("userProfile")) {
      userProfile = CommonUtils.fromJson(getIntent().getExtras().getString("userProfile"), new TypeToken<UserProfile>() {
      }.getType());


      if (userProfile != null) {
        if (!CommonUtils.isNullOrEmpty(userProfile.getProfilePicture())) {
          ImageLoader.with(this).load(userProfile.getProfilePicture()).into(profileImageView);
          ImageLoader.with(this).load(userProfile.getProfilePicture()).into(emptyImageViewProfile);
        }

        if (!CommonUtils.isNullOrEmpty(userProfile.getName()))
          textViewUsername.setText(userProfile.getName());

        // The uid becomes both the conversation id and the shared session id, which onBackPressed
        // and onDestroy clear again.
        if (!CommonUtils.isNullOrEmpty(userProfile.getUid())) {
          conversationId = userProfile.getUid();
          CommonUtils.sessionId = conversationId;
        }

        profileImageViewContainer.setVisibility(View.VISIBLE);
        topDivider.setVisibility(View.VISIBLE);
      }

      // The listener reports one initial batch and then later updates. Each callback is applied on
      // the UI thread and ignored once the activity is destroyed.
      ApiManager.getInstance(this).attachConversationMessageListener(conversationId, new ApiManager.ConversationMessageListener() {
        @Override
        public void gotInitialMessages(ConversationMessage[] conversationMessages, Date oldestMessageDate) {
          if (isDestroyed()) return;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (oldestMessageDate != null)
                MessageActivity.this.oldestMessageDate = oldestMessageDate;
              if (conversationMessages != null && conversationMessages.length > 0) {
                ArrayList<ConversationMessage> messages = new ArrayList<>(Arrays.asList(conversationMessages));

                // Only a newly created adapter gets the batch reversed; an existing adapter takes
                // it in the order given.
                if (adapter == null) {
                  Collections.reverse(messages);
                  adapter = new MessageAdapter(messages, MessageActivity.this);
                  messageRecyclerView.setLayoutManager(new LinearLayoutManager(MessageActivity.this, RecyclerView.VERTICAL, false));
                  messageRecyclerView.setAdapter(adapter);
                } else {
                  adapter.setMessages(messages);
                  adapter.notifyDataSetChanged();
                }
                // Jumps to the newest item at the end of the list.
                messageRecyclerView.scrollToPosition(adapter.getItemCount() - 1);

                // After 100 ms, paging is re-enabled and the scroll listener attached, so paging
                // only acts once the initial list is shown.
                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    if (isDestroyed()) return;
                    if (adapter != null)
                      adapter.isLoading = false;
                    if (messageRecyclerView != null) {
                      messageRecyclerView.clearOnScrollListeners();
                      messageRecyclerView.addOnScrollListener(scrollListener);
                    }
                  }
                }, 100);
              }
              // Both branches end by hiding the progress view, even for an empty conversation,
              // which then shows the empty state.
              progressView.setVisibility(View.GONE);
              updateEmptyView();
            }
          });
        }

        @Override
        public void gotMessageUpdates(ConversationMessage[] conversationMessages, String messageCursor) {
          if (isDestroyed()) return;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (messageCursor != null)
                MessageActivity.this.messageCursor = messageCursor;
              if (adapter == null && conversationMessages.length > 0) {
                // The first messages of an empty conversation create the adapter, as a sent one
                // does.
                adapter = new MessageAdapter(new ArrayList<ConversationMessage>(), MessageActivity.this);
                messageRecyclerView.clearOnScrollListeners();
                messageRecyclerView.addOnScrollListener(scrollListener);
                messageRecyclerView.setAdapter(adapter);
              }
              // isLoading holds off paging while the new batch is merged and scrolled to.
              if (adapter != null) {
                adapter.isLoading = true;
                loadingNewMessages = true;
                int previousCount = adapter.getItemCount();
                ArrayList<ConversationMessage> messages = new ArrayList<>(Arrays.asList(conversationMessages));
                adapter.addNewMessages(messages);

                int afterCount = adapter.getItemCount();
                // Example: 10 items before and 12 after sets the flag and scrolls to index 11.
                // With 10 and 10 the batch added nothing, so the view stays where it is.
                loadingNewMessages = previousCount != afterCount;

                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    if (loadingNewMessages)
                      messageRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    adapter.isLoading = false;
                  }
                }, 100);

              }
              progressView.setVisibility(View.GONE);
              updateEmptyView();
            }
          });
        }

        @Override
        public void onError(final ApiError error) {
          if (isDestroyed()) return;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Only errors that carry a message are shown, and the chat stays open.
              if (error != null && !CommonUtils.isNullOrEmpty(error.getMessage()))
                CommonUtils.showToast(MessageActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
            }
          });
        }
      });
    } else {
      CommonUtils.showToastRes(this, R.string.toast_something_wrong_try_again, Toast.LENGTH_SHORT);
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    // Dismisses the overflow dialog, stops listening for this conversation when an id was set, and
    // clears the shared session id.
    try {
      if (dialog != null) dialog.dismiss();
    } catch (Exception e) {
    }
    if (!CommonUtils.isNullOrEmpty(conversationId))
      ApiManager.getInstance(this).detachConversationMessageListener(conversationId);
    CommonUtils.sessionId = null;
    super.onDestroy();
  }

  @OnClick
  void overflowMenuClicked() {
    showOverflowMenu();
  }

  public String getConversationId() {
    return conversationId;
  }

  /**
   * On click on send:
   * - Check free message count & allowance
   * - Show subscriptions flow if limit reached
   */
  @OnClick
  void sendMessage() {
    if (CommonUtils.isOffline(this)) {
      CommonUtils.showToastRes(this, R.string.no_internet, Toast.LENGTH_SHORT);
    } else {
      // Whitespace-only text is ignored. The subscription screen opens only when the allowance is
      // used up and loaded settings show no active subscription; with no settings loaded the
      // message is sent. Example: count 5, allowance 5 and no subscription opens the screen, while
      // count 4 is raised to 5 and the message is sent.
      if (editTextMessage != null && editTextMessage.getText().toString().trim().length() > 0) {
        int freeMessageCount = PrefsManager.getInstance(this).getFreeMessageCount();
        int freeMessageAllowanceCount = PrefsManager.getInstance(this).getFreeMessageAllowanceCount();
        maybeShowRateUs(freeMessageCount, freeMessageAllowanceCount);
        WelcomeSettings welcomeSettings = WelcomeSettings.getInstance();
        if (freeMessageCount >= freeMessageAllowanceCount &&
          welcomeSettings != null && !welcomeSettings.isSubscriptionActive) {
          hideKeyboard();
          openSubscription(null);
        } else {
          // The counter is raised before the send result is known.
          PrefsManager.getInstance(this).incrementFreeMessageCount();
          sendTextMessage(editTextMessage.getText().toString());
        }
      }
    }
  }

  /**
   * Focuses the view first so the soft keyboard opens for it.
   */
  public void showSoftKeyboard(View view) {
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    view.requestFocus();
    if (inputMethodManager != null)
      inputMethodManager.showSoftInput(view, 0);
  }

  /**
   * Hides the keyboard of whichever view holds focus; nothing happens when no view does.
   */
  public void hideKeyboard() {
    View view = this.getCurrentFocus();
    if (view != null) {
      InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      if (inputManager != null)
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }
  }
}
