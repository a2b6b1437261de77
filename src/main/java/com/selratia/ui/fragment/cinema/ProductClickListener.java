/*
 * Opens ShopDetailActivity for one product, passing its id and type as the "ID" and "TYPE" extras.
 * The fragment creates one instance per product row with that product's values.
 */
package com.selratia.ui.fragment.cinema;

import android.content.Intent;
import android.view.View;

import com.selratia.ui.activity.shop.ShopDetailActivity;

class ProductClickListener implements View.OnClickListener {
    final CinemaProdStreetFragment fragment;
    final String productId;
    final String productType;

    ProductClickListener(CinemaProdStreetFragment fragment, String productId, String productType) {
        this.fragment = fragment;
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), ShopDetailActivity.class);
        intent.putExtra("ID", productId);
        intent.putExtra("TYPE", productType);
        // The screen is started from the fragment's host activity.
        fragment.getActivity().startActivity(intent);
    }
}
