/*
 * Sticky-header adapter whose header for list position p shows platforms[p - 1], giving the cinema
 * name and distance. Position 0 has no platform behind it, so it is left unbound and gets header
 * id 0.
 */
package com.selratia.ui.adpter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.selratia.R;
import com.selratia.data.entity.CinemaPlatform;

import java.text.DecimalFormat;
import java.util.List;

public class LocationHeadAdapter implements StickyHeadersAdapter<LocationHeadAdapter.ViewHolder> {

    private static final DecimalFormat distanceFormat = new DecimalFormat("##.#公里");
    private List<CinemaPlatform> platforms;

    public LocationHeadAdapter(List<CinemaPlatform> platforms) {
        this.platforms = platforms;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loaction_head, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder header, int position) {
        if (platforms == null || position == 0) return;
        header.cinemaNameView.setText(platforms.get(position - 1).cinemaName);
        // The name view's tag holds the platform's list index, one less than the position.
        header.cinemaNameView.setTag(position - 1);
        float range = platforms.get(position - 1).range;
        // Ranges up to 1.0 show no distance; larger ones use the pattern ##.# plus the fixed
        // suffix, so 12.36 becomes 12.4 followed by the suffix.
        if (range <= 1.0f) {
            header.distanceView.setText("");
        } else {
            header.distanceView.setText(distanceFormat.format(range));
        }
    }

    /**
     * Replaces the list without notifying any observer.
     */
    public void setPlatforms(List<CinemaPlatform> platforms) {
        this.platforms = platforms;
    }

    @Override
    public long getHeaderId(int position) {
        if (platforms == null || position == 0) return 0;
        // Rows whose platform has the same cinemaName return equal ids, and equal ids are how rows
        // are grouped under one header.
        return platforms.get(position - 1).cinemaName.hashCode();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView cinemaNameView;
        TextView distanceView;

        public ViewHolder(View itemView) {
            super(itemView);
            cinemaNameView = (TextView) itemView.findViewById(R.id.cinemaName);
            distanceView = (TextView) itemView.findViewById(R.id.cinemaDistance);
        }
    }
}
