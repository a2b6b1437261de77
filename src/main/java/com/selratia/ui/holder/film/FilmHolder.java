/*
 * Binds an ItemFilm to a film list row showing poster, name, category, actors, show time and a
 * score label. The status field picks the layout. A film whose status is shown gets the compare
 * button and the outer info view; any other status gets only the inner info view. Tapping compare
 * posts a CinimeCompaEvent with the film name.
 */
package com.selratia.ui.holder.film;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.ItemFilm;
import com.selratia.event.CinimeCompaEvent;

import de.greenrobot.event.EventBus;

public class FilmHolder extends BaseHolder<ItemFilm> {

    private ImageView posterImage;
    private TextView titleView;
    private TextView styleView;
    private TextView actorView;
    private TextView showTimeView;
    private TextView rightInfoView;
    private TextView innerRightInfoView;
    private TextView compareButton;

    public FilmHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        posterImage = (ImageView) view.findViewById(R.id.filmImage);
        styleView = (TextView) view.findViewById(R.id.filmStyle);
        titleView = (TextView) view.findViewById(R.id.filmTitle);
        actorView = (TextView) view.findViewById(R.id.filmAct);
        showTimeView = (TextView) view.findViewById(R.id.filmShowTime);
        rightInfoView = (TextView) view.findViewById(R.id.filmRightInfo);
        innerRightInfoView = (TextView) view.findViewById(R.id.filmInnerRightInfo);
        compareButton = (TextView) view.findViewById(R.id.btnCompare);
    }

    @Override
    protected void updateView() {
        // The default image shows while the poster loads and if loading fails, decoded as RGB_565.
        Picasso.with(view.getContext())
                .load(data.titlePic)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .config(Bitmap.Config.RGB_565)
                .into(posterImage);
        titleView.setText(data.name);
        styleView.setText("类型:" + data.filmCategory);
        actorView.setText("主演:" + data.actor);
        showTimeView.setText("上映时间:" + data.showTime);
        StringBuilder builder = new StringBuilder();
        // The same score label is used in both branches below. A score of 8.5 gives the label
        // ending in 8.5分, and a null or empty score gives 0分.
        if (!TextUtils.isEmpty(data.score)) {
            builder.append("豆瓣").append(data.score).append("分");
        } else {
            builder.append("豆瓣").append("0分");
        }
        // Each branch sets the visibility of all three views, so the result depends only on the
        // current status and not on what was shown before.
        if ("shown".equals(data.status)) {
            //在售
            compareButton.setVisibility(View.VISIBLE);
            rightInfoView.setVisibility(View.VISIBLE);
            rightInfoView.setText(builder);
            innerRightInfoView.setVisibility(View.GONE);
            // A new listener is set on every update of a shown film. It reads the data field when
            // tapped, so it posts the name of the film bound at that moment.
            compareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new CinimeCompaEvent(data.name));
                }
            });
        } else {
            //将上
            innerRightInfoView.setVisibility(View.VISIBLE);
            innerRightInfoView.setText(builder);
            // Hiding the button does not remove a listener set by an earlier update.
            compareButton.setVisibility(View.GONE);
            rightInfoView.setVisibility(View.GONE);
        }
    }
}
