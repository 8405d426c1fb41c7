package com.dravatix.lovebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.adapter.CoinItemsAdapter;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.CoinInfo;
import com.dravatix.lovebird.api.CoinResponse;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.exception.APIErrorInfo;
import com.dravatix.lovebird.exception.BillingHelper;
import com.dravatix.lovebird.exception.BillingInventory;
import com.dravatix.lovebird.exception.BillingPurchase;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.KeyHelper;

import java.util.ArrayList;
import java.util.UUID;

// Screen for purchasing coin packages via Google Play billing
public class PurchaseCoinActivity extends AppCompatActivity {

  /**
   * The log tag is the simple class name.
   */
  private static final String TAG = PurchaseCoinActivity.class.getSimpleName();

  // Which screen opened this page; sent along with the purchase
  private int pageFrom;

  // UI views
  @BindView(R.id.rv_purchase_list) RecyclerView recyclerViewCoinItems;
  @BindView(R.id.tv_purchase_coincnt) TextView textViewCoinCount;

  private BillingHelper billingHelper;
  private BillingInventory inventory;

  // List of product SKUs and coin-info products loaded from settings
  private ArrayList<String> skuList = new ArrayList<>();
  /**
   * Despite its name, this holds price strings for SKUs found in the inventory, in skuList order,
   * and is passed to the adapter.
   */
  private ArrayList<String> purchasedSkus = new ArrayList<>();
  private ArrayList<CoinInfo.CoinProduct> productList = new ArrayList<>();

  // Currently selected product SKU
  private String selectedSku;

  private CoinItemsAdapter coinItemsAdapter;

  // Callback invoked after querying in-app purchase inventory
  BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
    @Override
    public void onQueryInventoryFinished(APIErrorInfo result, BillingInventory inventory) {
      CommonUtils.logVerbose(TAG, "Query inventory finished.");

      // Have we been disposed of in the meantime? If so, quit.
      if (billingHelper == null) return;

      // Is it a failure?
      if (result.isFailure()) {
        logError("Failed to query inventory: " + result);
        return;
      }
      if (inventory == null) {
        CommonUtils.logVerbose(TAG, "Query inventory was unsuccessful.");
        return;
      }
      PurchaseCoinActivity.this.inventory = inventory;
      CommonUtils.logVerbose(TAG, "Query inventory was successful.");
      for (String sku : skuList) {
        // SKUs that Play does not return are skipped, so the price list can be shorter than
        // productList.
        if (inventory.getSkuDetails(sku) != null) {
          purchasedSkus.add(inventory.getSkuDetails(sku).getPrice());
        }
      }

      if (purchasedSkus != null && productList != null) {
        coinItemsAdapter = new CoinItemsAdapter(PurchaseCoinActivity.this, productList, purchasedSkus);
        recyclerViewCoinItems.setLayoutManager(new LinearLayoutManager(PurchaseCoinActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerViewCoinItems.setAdapter(coinItemsAdapter);
      }

      // Dismiss any loading screen
      CommonUtils.dismissProgressDialog();

      // Check for any completed purchases on initial inventory push
      ArrayList<BillingPurchase> purchases = inventory.getAllPurchases();

      // Purchases still owned when the screen opens are sent to the backend again with
      // restore=true, so the screen stays open afterward.
      if (purchases != null && purchases.size() > 0) {
        for (BillingPurchase purchase : purchases) {
          CommonUtils.logVerbose(TAG, "Last purchase sku: " + purchase.getSku());
          // This assumes every owned purchase has SKU details in this inventory; a purchase whose
          // SKU is not in skuList would give null here.
          consumeCoinPurchase(purchase, String.valueOf(inventory.getSkuDetails(purchase.getSku()).getPriceAmount()), inventory.getSkuDetails(purchase.getSku()).getPriceCurrency(), true);
        }
      }
    }
  };

  // Callback invoked after a purchase attempt completes
  BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
    @Override
    public void onPurchaseFinished(APIErrorInfo result, BillingPurchase purchase) {
      CommonUtils.logVerbose(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

      if (billingHelper == null) return;

      if (result.isFailure()) {
        logError("Error purchasing: " + result);
        CommonUtils.dismissProgressDialog();
        // Shows a helpful message when error is caused by a duplicate purchase
        if (result.getMessage().equals("Unable to buy item (response: 7:Item Already Owned)")) {
          CommonUtils.showToastRes(PurchaseCoinActivity.this, R.string.item_already_owned, Toast.LENGTH_SHORT);
        }
        return;
      }

      CommonUtils.logVerbose(TAG, "Purchase successful.");
      // Only process purchases matching the selected SKU
      if (purchase.getSku().equals(selectedSku)) {
        CommonUtils.logVerbose(TAG, String.format("%s %s %s", purchase.getOriginalJson(), purchase.getSku(), purchase.getSignature()));
        CommonUtils.logVerbose(TAG, "Current purchase sku: " + purchase.getSku());
        consumeCoinPurchase(purchase, String.valueOf(inventory.getSkuDetails(selectedSku).getPriceAmount()), inventory.getSkuDetails(selectedSku).getPriceCurrency(), false);
      }
    }
  };

  // Callback invoked after a purchase is consumed
  BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
    @Override
    public void onConsumeFinished(BillingPurchase purchase, APIErrorInfo result) {
      CommonUtils.logVerbose(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

      // The dialog is dismissed only when the helper has been disposed; otherwise it was already
      // closed in onSuccess.
      if (billingHelper == null) CommonUtils.dismissProgressDialog();
    }
  };

  // Initializes Google Play billing and queries available products
  private void setupBilling() {
    CommonUtils.showProgressDialog(PurchaseCoinActivity.this);
    CommonUtils.logVerbose(TAG, "Creating IAB helper.");
    // The billing helper is given the public key decoded from the encoded table.
    billingHelper = new BillingHelper(this, KeyHelper.decode(CommonUtils.getEncodedTable()));

    billingHelper.enableDebugLogging(CommonUtils.isDebuggable());
    CommonUtils.logVerbose(TAG, "Starting setup.");

    billingHelper.startSetup(new BillingHelper.SetupListener() {
      @Override
      public void onSetupFinished(APIErrorInfo result) {
        CommonUtils.logVerbose(TAG, "Setup finished.");
        if (!result.isSuccess()) {
          // Oh no, there was a problem.
          logError("Problem setting up in-app billing: " + result);
          return;
        }
        // Have we been disposed of in the meantime? If so, quit.
        if (billingHelper == null) return;

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        CommonUtils.logVerbose(TAG, "Setup successful. Querying inventory.");
        try {
          // This query needs skuList, which loadProducts fills earlier in onCreate.
          billingHelper.queryInventoryAsync(true, skuList, null, inventoryListener);
        } catch (BillingHelper.AsyncInProgressException e) {
          logError("Error querying inventory. Another async operation in progress.");
        }
      }
    });
  }

  // Launches the Google Play purchase dialog for the selected SKU
  private void launchPurchaseFlow() {
    CommonUtils.logVerbose(TAG, "Launching purchase flow for coin.");
    String payload = UUID.randomUUID().toString();
    try {
      // 10001 is the request code that handleActivityResult in onActivityResult matches, and a
      // random UUID is sent as the developer payload.
      billingHelper.launchPurchaseFlow(this, selectedSku, 10001, purchaseListener, payload);
    } catch (BillingHelper.AsyncInProgressException e) {
      logError("Error launching purchase flow. Another async operation in progress.");
      CommonUtils.dismissProgressDialog();
    }
  }

  // Loads coin products from WelcomeSettings into product and SKU lists
  private void loadProducts() {
    WelcomeSettings instance = WelcomeSettings.getInstance();
    // If settings are missing or there are no products, both lists stay empty and the selection
    // can never be set.
    if (instance != null && instance.getCoin_info() != null && instance.getCoin_info().getProducts() != null && instance.getCoin_info().getProducts().size() > 0) {
      for (CoinInfo.CoinProduct product : instance.getCoin_info().getProducts()) {
        // A product without a SKU is still added to productList but not to skuList, so list
        // positions can shift apart.
        if (product != null && product.getSku() != null) skuList.add(product.getSku());
        if (product != null) productList.add(product);
      }
    }
  }

  // Consumes a coin purchase with the backend and consumes it in Google Play to allow re-purchase
  private void consumeCoinPurchase(BillingPurchase purchase, String priceAmount, String priceCurrency, boolean restore) {
    CommonUtils.showProgressDialog(this);
    ApiManager.getInstance(this).consumeInappPurchaseAndroid(purchase.getOriginalJson(), purchase.getSignature(), priceAmount, priceCurrency, purchase.getSku(), pageFrom, new ApiManager.InappPurchaseListener() {
      @Override
      public void onError(ApiError error) {
        if (!isDestroyed()) {
          CommonUtils.dismissProgressDialog();
          if (error != null && error.getMessage() != null) {
            if (!isDestroyed()) CommonUtils.showToast(PurchaseCoinActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
          }
        }
      }

      @Override
      public void onSuccess(CoinResponse purchase_receipt_response) {
        if (!isDestroyed()) {
          CommonUtils.dismissProgressDialog();
          if (purchase_receipt_response != null && purchase_receipt_response.getSuccess() != null && purchase_receipt_response.getSuccess() && purchase_receipt_response.getCoinInfo() != null && purchase_receipt_response.getCoinInfo().getCoins() != null) {
            WelcomeSettings instance = WelcomeSettings.getInstance();
            // A successful coin receipt marks isSubscriptionActive on the shared settings.
            if (instance != null) instance.isSubscriptionActive = true;
            CommonUtils.logVerbose(TAG, "We have coins. Consuming them.");
            try {
              // The Play purchase is consumed only after the backend accepts it, so a failed
              // backend call leaves it owned and it is retried on the next open.
              billingHelper.consumeAsync(purchase, consumeListener);
            } catch (BillingHelper.AsyncInProgressException e) {
              logError("Error consuming coin. Another async operation in progress.");
            }
            showCoinCount(purchase_receipt_response.getCoinInfo().getCoins());
            setResult(RESULT_OK);
            CommonUtils.logVerbose(TAG, "End consumption flow.");
            // A restored purchase keeps the screen open; a new purchase closes it with RESULT_OK.
            if (!restore) finish();
          }
        }
      }
    });
  }

  void logError(String msg) {
    CommonUtils.logError(TAG, "WhoCoin Error: " + msg);
  }

  // Routes activity results to the billing helper
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // After onDestroy, every result, including results for other request codes, is dropped.
    if (billingHelper == null) return;
    if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    } else {
      CommonUtils.logVerbose(TAG, "onActivityResult handled by IABUtil.");
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Products are loaded before setupBilling, because the inventory query reads skuList.
    setContentView(R.layout.activity_purchase_coin);

    ButterKnife.bind(this);
    loadProducts();

    // Read which screen opened this one
    pageFrom = getIntent().getIntExtra("pageFrom", 0);

    // Display current coin balance from cached settings
    WelcomeSettings instance = WelcomeSettings.getInstance();
    if (instance != null && instance.getCoin_info() != null && instance.getCoin_info().getCoins() != null) {
      textViewCoinCount.setText(String.valueOf(instance.getCoin_info().getCoins()));
    }

    setupBilling();
  }

  @Override
  public void onDestroy() {
    CommonUtils.logVerbose(TAG, "Destroying helper.");
    if (billingHelper != null) {
      // dispose and the null assignment let the pending billing callbacks see that the screen has
      // been torn down.
      billingHelper.dispose();
      billingHelper = null;
    }
    CommonUtils.dismissProgressDialog();
    super.onDestroy();
  }

  // Purchase button triggers the Google Play purchase dialog
  @OnClick(R.id.ib_purchase_buy)
  void purchaseClicked() {
    if (selectedSku != null) launchPurchaseFlow();
  }

  // Stores the SKU at the given position as the selected product
  public void selectSku(int selectedPos) {
    // Only a negative position is rejected; a position at or past skuList.size() throws
    // IndexOutOfBoundsException.
    if (selectedPos >= 0) if (skuList != null && skuList.size() > 0 && skuList.get(selectedPos) != null)
      selectedSku = skuList.get(selectedPos);

    CommonUtils.logVerbose(TAG, "SKU_COIN - " + selectedSku);
  }

  // Updates the coin count label after successful purchase consumption
  public void showCoinCount(Integer coinCount) {
    CommonUtils.dismissProgressDialog();
    textViewCoinCount.setText(String.valueOf(coinCount));
  }
}
