/*
 * Binds a SignCinema to a row showing name, address, distance, rating and a follow button. Tapping
 * the button does not change anything here; it posts an AttentionCinema event carrying the row
 * position and the cinema id. The follow state on screen therefore comes only from data.collect on
 * the next updateView.
 */
package com.selratia.ui.holder.cinema;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.app.view.properratingbar.ProperRatingBar;
import com.selratia.R;
import com.selratia.data.entity.SignCinema;
import com.selratia.event.AttentionCinema;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

public class CinemaHolder extends BaseHolder<SignCinema> implements View.OnClickListener {
    private TextView nameView;
    private TextView addressView;
    private TextView distanceView;
    private ProperRatingBar ratingBar;
    private RadioButton attentionButton;
    /**
     * Shared by every instance. It prints a distance with at most one decimal and a literal km
     * suffix, using DecimalFormat's default half-even rounding: 12.34 gives 12.3km and 123.4 gives
     * 123.4km.
     */
    private static final DecimalFormat distanceFormat = new DecimalFormat("##.#km");
    public CinemaHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        nameView = (TextView) view.findViewById(R.id.txtCinemaName);
        addressView = (TextView) view.findViewById(R.id.txtCinemaAddres);
        distanceView = (TextView) view.findViewById(R.id.txtCinemaDistance);
        attentionButton = (RadioButton) view.findViewById(R.id.txtAttention);
        ratingBar = (ProperRatingBar) view.findViewById(R.id.ratingBarCinema);
        // The holder itself is the listener, so onClick reads whatever position and data are bound
        // when the tap happens.
        attentionButton.setOnClickListener(this);
    }

    @Override
    protected void updateView() {
        nameView.setText(data.name);
        addressView.setText(data.address);
        distanceView.setText(distanceFormat.format(data.range));
        ratingBar.setRating(data.rate);
        // A collected cinema shows the button unchecked with the followed label; an uncollected
        // one shows it checked with the +follow label.
        if (data.collect) {
            attentionButton.setChecked(false);
            attentionButton.setText("已关注");
        } else {
            attentionButton.setChecked(true);
            attentionButton.setText("+关注");
        }
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new AttentionCinema(position,data.id));
    }
}
