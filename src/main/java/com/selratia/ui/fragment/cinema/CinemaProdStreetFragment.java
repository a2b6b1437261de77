/*
 * Lists a cinema's stores and their products in a scrolling column built in code rather than
 * through an adapter. loadData sends the cinema id from the arguments, and ProdStreetListener
 * parses the reply and passes the list to addProdStreetViews. For each store, that method adds a
 * title and then a row per product with image, name, price and sold count, with divider lines
 * between rows. ScrollChangeListener posts the scroll view's attach state to the EventBus, and
 * each product row opens a shop detail screen through its own ProductClickListener.
 */
package com.selratia.ui.fragment.cinema;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.fragment.BaseNetFragment;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DipPxUtil;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.CinemaProdStreet;
import com.selratia.ui.utils.DecimalFormatHelp;

import java.util.HashMap;
import java.util.List;

public class CinemaProdStreetFragment extends BaseNetViewFragment {
    private String cinemaId;
    /**
     * Created in createEmptyView and must exist before addProdStreetViews runs; this file only
     * ever adds children to it.
     */
    private LinearLayout contentLayout;

    public static CinemaProdStreetFragment newInstance(String id) {
        CinemaProdStreetFragment f = new CinemaProdStreetFragment();
        Bundle args = new Bundle();
        args.putString("cinemaId", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        if ((args = getArguments()) != null && args.containsKey("cinemaId")) {
            this.cinemaId = args.getString("cinemaId");
        }
    }

    @Override
    protected void loadData() {
        ProdStreetListener listener = new ProdStreetListener(this);
        BaseNetFragment.BaseErrorListener errorListener = new BaseNetFragment.BaseErrorListener();
        HashMap<String, String> params = new HashMap(2);
        params.put("cinemaInfoId", cinemaId);
        RequestHttp.getJsonWithDefaults(getActivity().getApplicationContext(), this,
                ConstantUrl.PRODUCT_STREET_URL,
                params, listener, errorListener);
    }

    @Override
    protected View createEmptyView() {
        NestedScrollView nestedScrollView = new NestedScrollView(getActivity());
        contentLayout = new LinearLayout(getActivity());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        nestedScrollView.addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The listener keeps its own reference to the scroll view so that it can check the attach
        // state.
        nestedScrollView.setOnScrollChangeListener(new ScrollChangeListener(this, nestedScrollView));
        return nestedScrollView;
    }

    void addProdStreetViews(List<CinemaProdStreet> list) {
        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_size);
        int imageWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.list_image_height_type_one);
        // The image is three quarters as tall as it is wide; a width of 120 px gives a height of
        // 90 px. This single params object is reused for every product image.
        RelativeLayout.LayoutParams ivLP = new RelativeLayout.LayoutParams(imageWidth, (int) (imageWidth * (3f / 4f)));
        // One params object, 1 dp tall, is shared by every divider line.
        LinearLayout.LayoutParams viewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DipPxUtil.dip2px(getContext(), 1));

        for (CinemaProdStreet pro : list) {
            TextView storeView = new TextView(getActivity());
            storeView.setTextAppearance(getActivity(), R.style.txtViewStyleOne);
            storeView.setPadding(padding, 0, padding, 0);
            storeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            storeView.setText(pro.store);
            storeView.setHeight(DipPxUtil.dip2px(getContext(), 40));
            contentLayout.addView(storeView);

            // A store with a null product list gets only its 40 dp title, with no divider after
            // it.
            if (pro.product != null) {
                for (int j = 0, size = pro.product.size(); j < size; j++) {
                    CinemaProdStreet.Product p = pro.product.get(j);
                    // A divider goes above the first product only, and one follows every product,
                    // so N products get N+1 lines; two products give line, row, line, row, line.
                    if (j == 0) {
                        View viewLine = new View(getContext());
                        viewLine.setLayoutParams(viewLP);
                        viewLine.setBackgroundResource(R.color.gray4);
                        contentLayout.addView(viewLine);
                    }

                    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_prod_street, null);
                    ImageView imageView = (ImageView) view.findViewById(R.id.imgPic);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    TextView cost = (TextView) view.findViewById(R.id.cost);
                    TextView selled = (TextView) view.findViewById(R.id.selled);
                    imageView.setLayoutParams(ivLP);
                    // A null or empty pic URL gets the default image without any Picasso request;
                    // RGB_565 uses half the memory of ARGB_8888 per pixel.
                    if (!TextUtils.isEmpty(p.pic)) {
                        Picasso.with(getActivity()).load(p.pic).placeholder(R.drawable.default_image)
                                .error(R.drawable.default_image).config(Bitmap.Config.RGB_565).into(imageView);
                    } else {
                        imageView.setImageResource(R.drawable.default_image);
                    }
                    title.setText(p.name);
                    // price is divided by 100 before formatting, so 2550 becomes 25.5; a positive
                    // point count adds a "+N" points suffix after the yuan sign.
                    if (p.point <= 0) {
                        cost.setText(DecimalFormatHelp.format(p.price / 100.00) + "元");
                    } else {
                        cost.setText(DecimalFormatHelp.format(p.price / 100.00) + "元+" + p.point + "积分");
                    }
                    selled.setText("已售" + p.campNum);
                    // Each row captures its own product's id and type, so a tap opens that
                    // product.
                    view.setOnClickListener(new ProductClickListener(this, p.id, p.type));
                    contentLayout.addView(view);

                    View viewLine = new View(getContext());
                    viewLine.setLayoutParams(viewLP);
                    viewLine.setBackgroundResource(R.color.gray4);
                    contentLayout.addView(viewLine);
                }
            }
        }
    }
}
