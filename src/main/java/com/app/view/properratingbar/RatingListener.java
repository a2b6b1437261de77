/*
 * Callback that receives the ProperRatingBar whose rating the user picked.
 */
package com.app.view.properratingbar;

/**
 * 点选评分后回调
 */
public interface RatingListener {

    void onRatePicked(ProperRatingBar ratingBar);
}
