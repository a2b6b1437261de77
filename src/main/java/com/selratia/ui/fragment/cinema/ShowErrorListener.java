/*
 * Handles a failed showing-price request by picking which error views to show.
 */
package com.selratia.ui.fragment.cinema;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ShowErrorListener implements Response.ErrorListener {
    final CinemaPlanFragment fragment;

    ShowErrorListener(CinemaPlanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base error view is shown only when getDataView(true) returns null.
        if (fragment.getDataView(true) == null) {
            fragment.showErrorView();
        }
        // A null networkResponse means Volley got no HTTP reply at all, such as on a timeout or
        // without a connection; only then does the tappable retry container appear, and an error
        // status from the server shows no retry.
        if (error.networkResponse == null) {
            fragment.showRetryView();
        }
    }
}
