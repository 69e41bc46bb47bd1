/*
 * Shows one purchasable product row: title, price, description, a struck-through original price, a
 * recommended badge and a selected or unselected background. bind stores the product, listener and
 * selected position and sets the views from them. The click handler set up in the constructor
 * reads those stored values, so bind must run before a click can report anything. Logged-in free
 * VIP users see a discounted price computed from a config percentage; everyone else sees the
 * product amount.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.ProductsListBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.Utility;

public class BuyViewHolder extends RecyclerView.ViewHolder{
    public final TextView titleView;
    public final TextView priceView;
    public final TextView descView;
    public final View recommendView;
    public final TextView oriPriceView;
    public final View unselectedBg;
    public final View selectedBg;

    /**
     * Copied in by bind and read by the click handler, so they describe the last bind.
     */
    public int selectedPosition;
    public ItemClickedListener listener;
    public ProductsListBean product;

    public BuyViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tv_product_title);
        priceView = (TextView) itemView.findViewById(R.id.tv_price);
        descView = (TextView) itemView.findViewById(R.id.tv_product_des);
        recommendView = itemView.findViewById(R.id.tv_product_recommed);
        oriPriceView = (TextView) itemView.findViewById(R.id.tv_ori_price);
        unselectedBg = itemView.findViewById(R.id.iv_purchase_product_un_select_bg);
        selectedBg = itemView.findViewById(R.id.iv_purchase_product_select_bg);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current layout position is compared with the selected one, so tapping the
                // already selected row sends nothing.
                int position = getLayoutPosition();
                if(listener != null && position != selectedPosition){
                    listener.onItemClicked(v,product,position);
                }
            }
        });
    }

    public void bind(ProductsListBean product,int position, ItemClickedListener listener, int selectedPosition){
        this.product = product;
        this.listener = listener;
        this.selectedPosition = selectedPosition;

        if (position == selectedPosition) {
            unselectedBg.setVisibility(View.GONE);
            selectedBg.setVisibility(View.VISIBLE);
        } else {
            unselectedBg.setVisibility(View.VISIBLE);
            selectedBg.setVisibility(View.GONE);
        }

        // Percentage of the amount a free VIP pays; the fallback 100 means the full amount.
        int discount = ConfigUtils.INSTANCE.getIntConfig("v3_vip_free_discount", 100);

        // Truncated toward zero: amount 30 at discount 80 gives 24, and amount 1 at discount 50
        // gives 0.5, stored as 0.
        int paid = (int)(product.getAmount() * discount / 100f);


        if (product.is_recommend()) {
            descView.setVisibility(View.GONE);
        } else if (Utility.isUserLoggedIn() && User.current.is_free_vip) {
            descView.setText(product.getDescription());

            //显示原价
            descView.setText(String.format(itemView.getContext().getString(R.string.format_des_price), (int) (product.getAmount() - paid)));
            oriPriceView.setVisibility(View.VISIBLE);
            oriPriceView.setPaintFlags(oriPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            oriPriceView.setText(String.format(itemView.getContext().getString(R.string.format_ori_price), (int) product.getAmount()));
        } else {
            if (TextUtils.isEmpty(product.getDescription())) {
                descView.setVisibility(View.INVISIBLE);
            } else {
                descView.setText(product.getDescription());
                descView.setVisibility(View.VISIBLE);
            }
            oriPriceView.setVisibility(View.GONE);
        }

        if (Utility.isUserLoggedIn() && User.current.is_free_vip) {
            // For free VIP users the badge marks twelve-month products instead of following the
            // product's own recommend flag.
            if (product.getMonths() == 12) {
                recommendView.setVisibility(View.VISIBLE);
            } else {
                recommendView.setVisibility(View.GONE);
            }

        } else {
            if (product.is_recommend()) {
                recommendView.setVisibility(View.VISIBLE);
            } else {
                recommendView.setVisibility(View.GONE);
            }
        }

        titleView.setText(Utility.formatTitle(product.getTitle()));
        // Recommended products show their full amount, even to free VIP users.
        if (!product.is_recommend() && Utility.isUserLoggedIn() && User.current.is_free_vip ) {
            // When truncation leaves paid at 0, showing 0 would read as free, so 0.01 is shown
            // instead.
            if(paid == 0) {
                priceView.setText("0.01");
            }else {
                priceView.setText(paid + "");
            }
        } else {
            priceView.setText(product.getAmount() + "");
        }
    }
}
