package com.dravatix.lovebird.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.PurchaseCoinActivity;
import com.dravatix.lovebird.api.CoinInfo;

import java.util.ArrayList;

/**
 * The coin packs on sale, each named by its coins, with their store prices. The store may not know every pack, so a pack
 * past the end of the price list shows no price. A tap selects the pack for purchase.
 */
public class CoinItemsAdapter extends RecyclerView.Adapter<CoinItemsAdapter.CoinViewHolder> {
    private final PurchaseCoinActivity activity;
    private final ArrayList<CoinInfo.CoinProduct> products;
    private final ArrayList<String> prices;
    private int selected = -1;

    public CoinItemsAdapter(PurchaseCoinActivity activity, ArrayList<CoinInfo.CoinProduct> products, ArrayList<String> prices) {
        this.activity = activity;
        this.products = products;
        this.prices = prices;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @NonNull
    @Override
    public CoinViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CoinViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_coin, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CoinViewHolder holder, int position) {
        holder.name.setText(activity.getString(R.string.coin_pack, products.get(position).getCoins()));
        holder.price.setText(position < prices.size() ? prices.get(position) : "");
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = selected;
                selected = holder.getAdapterPosition();
                notifyItemChanged(previous);
                notifyItemChanged(selected);
                activity.selectSku(selected);
            }
        });
    }

    static class CoinViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;

        CoinViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.text_coin_name);
            price = view.findViewById(R.id.text_coin_price);
        }
    }
}
