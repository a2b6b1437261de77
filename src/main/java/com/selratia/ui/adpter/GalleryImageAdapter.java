/*
 * Gallery adapter that shows one image per ItemFilm, loading its titlePic with Picasso into a
 * fixed-size, scaled-down GalleryImageView. setFilms replaces the list and refreshes the gallery.
 */
package com.selratia.ui.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.app.view.GalleryImageView;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.ItemFilm;

import java.util.List;

public class GalleryImageAdapter extends BaseAdapter {

    /**
     * Static, so each constructor call recomputes these from the dimension resources, and all
     * instances share the latest values and one LayoutParams object.
     */
    private static int itemWidth;
    private static int itemHeight;
    private static Gallery.LayoutParams itemLayoutParams;

    private Context context;
    private List<ItemFilm> films;

    public GalleryImageAdapter(Context context) {
        this.context = context;
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.img_item_gallery_width);
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.img_item_gallery_height);
        itemLayoutParams = new Gallery.LayoutParams(itemWidth, itemHeight);
    }

    public void setFilms(List<ItemFilm> cityFilms) {
        this.films = cityFilms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return films == null ? 0 : films.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is created on every call and convertView is not reused, so each bind starts a
        // fresh Picasso load.
        GalleryImageView imageView = new GalleryImageView(context);
        imageView.setScaleX(0.8f);   //x方向不铺满
        imageView.setScaleY(0.8f);      //y方向不铺满
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // default_image shows while the image loads and when loading fails; RGB_565 stores 2 bytes
        // per pixel with no alpha instead of 4, which halves bitmap memory.
        Picasso.with(context)
               .load(films.get(position).titlePic)
               .placeholder(R.drawable.default_image)
               .error(R.drawable.default_image)
               .config(Bitmap.Config.RGB_565)
               .into(imageView);
        imageView.setLayoutParams(itemLayoutParams);
        return imageView;
    }


}
