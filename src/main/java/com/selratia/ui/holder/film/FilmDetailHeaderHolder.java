/*
 * Fills a film detail header with a poster loaded through Picasso, text fields, a numeric rating
 * and a horizontal list of picture URLs. Each poster bitmap Picasso decodes passes through a
 * transformation that hands it to Palette, and the chosen swatch color then cross-fades the
 * background image. initViews finds the views and wires the list, and updateView binds only while
 * needsLoad is true, so setNeedsLoad(true) is needed before a rebind. Picture clicks go to the
 * hosting context, cast to FilmHeaderClickListener, together with the current pics array.
 */
package com.selratia.ui.holder.film;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.adapter.RecyclerviewHorizontalAdapter;
import com.app.base.adapter.holder.BaseHolder;
import com.app.view.FoldableTextView;
import com.app.view.GalleryImageView;
import com.app.view.properratingbar.ProperRatingBar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.selratia.R;
import com.selratia.data.entity.Comment;
import com.selratia.data.entity.FilmDetailEntity;

import java.lang.ref.WeakReference;

public class FilmDetailHeaderHolder extends BaseHolder<Comment> {

    private GalleryImageView titleImage;
    private ProperRatingBar scoreRatingBar;
    private TextView titleText;
    private TextView phraseText;
    private TextView styleText;
    private TextView directorText;
    private TextView actorText;
    private FoldableTextView descText;
    private TextView scoreText;
    ImageView backgroundView;
    /**
     * Read through get() before each use in the palette callback, so an ImageView that has already
     * been collected is skipped rather than updated.
     */
    WeakReference<ImageView> backgroundRef;
    RecyclerView picsRecycler;
    private RecyclerviewHorizontalAdapter picsAdapter;
    /**
     * Kept as a field so a click passes the array from the latest bind; if item.pics is null it
     * keeps its previous value, which is null before any bind.
     */
    String[] pics;
    /**
     * Starts true so the first updateView binds once; later updateView calls do nothing until
     * setNeedsLoad(true).
     */
    private boolean needsLoad = true;
    public FilmHeaderClickListener clickListener;


    public FilmDetailHeaderHolder(View view) {
        super(view);
        // The view's context must implement FilmHeaderClickListener, otherwise this cast throws
        // ClassCastException.
        clickListener = (FilmHeaderClickListener) view.getContext();
    }

    @Override
    protected void initViews() {
        initHeaderViews();
        initPicsList();

    }

    /**
     * Looks up ids inside this header's view only.
     */
    public View findView(int id) {
        return view.findViewById(id);
    }


    private void initHeaderViews() {
        backgroundView = (ImageView) view.findViewById(R.id.background_view);
        backgroundRef = new WeakReference<>(backgroundView);
        titleImage = (GalleryImageView) view.findViewById(R.id.filmTitleimg);
        titleImage.setShowBorder(true);
        scoreRatingBar = (ProperRatingBar) view.findViewById(R.id.filmScoreRating);
        scoreText = (TextView) view.findViewById(R.id.filmTextscore);
        titleText = (TextView) view.findViewById(R.id.filmTitle);
        phraseText = (TextView) view.findViewById(R.id.filmPhrase);
        styleText = (TextView) view.findViewById(R.id.filmStyle);
        directorText = (TextView) view.findViewById(R.id.filmDirector);
        actorText = (TextView) view.findViewById(R.id.filmAct);
        descText = (FoldableTextView) view.findViewById(R.id.filmdesc);
        picsRecycler = (RecyclerView) view.findViewById(R.id.recyclerViewPics);
    }

    private void initPicsList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picsRecycler.setHasFixedSize(true);

        picsRecycler.setLayoutManager(linearLayoutManager);
        picsAdapter = new RecyclerviewHorizontalAdapter(view.getContext());
        picsAdapter.setOnItemClickListener(new RecyclerviewHorizontalAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads pics at click time rather than at setup, so it reflects whatever bindData
                // last stored.
                clickListener.onHeaderItemClick(view, position, picsRecycler, pics);
            }
        });
        picsRecycler.setAdapter(picsAdapter);


    }


    private void bindData() {
        final String titlePic = (((FilmDetailEntity)tag).titlePic);
        if (!TextUtils.isEmpty(titlePic)) {
            // RGB_565 uses two bytes per pixel instead of four, and the default image is shown
            // while loading and on error.
            Picasso.with(view.getContext()).load(titlePic).placeholder(R.drawable.default_image).error(R.drawable.default_image).config(Bitmap.Config.RGB_565).transform(
                    new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap bitmap) {
                            // Returns the same bitmap, so the transformation only triggers the
                            // palette pass and leaves the pixels unchanged.
                            applyPalette(bitmap);
                            return bitmap;
                        }

                        @Override
                        public String key() {
                            // The URL serves as the transformation key, so each poster URL gets
                            // its own cache entry.
                            return titlePic;
                        }
                    }
            ).into(titleImage);
        } else {
            titleImage.setImageResource(R.drawable.default_image);
        }


        FilmDetailEntity item = (FilmDetailEntity) tag;
        titleText.setText(item.name);
        phraseText.setText("上映时间: " + item.showTime);
        styleText.setText("类型: " + item.filmCategory);
        directorText.setText("导演: " + item.director);
        actorText.setText("主演: " + item.actor);
        // Html.fromHtml drops markup before trimming, so the description shows plain text after
        // the label.
        descText.setText("简介: " + Html.fromHtml(item.content).toString().trim(), TextView.BufferType.NORMAL);

        float score = 0F;
        // A blank score, one that is not a number, or one that parses to NaN, stays 0; for example
        // "7.5" sets the bar to 7.5 and shows "7.5".
        try {
            if (!TextUtils.isEmpty(item.score) && !Float.isNaN(Float.parseFloat(item.score))) {
                score = Float.parseFloat(item.score);
            }
        } catch (NumberFormatException e) {
        }
        scoreRatingBar.setRating(score);
        scoreText.setText("" + score);

        String preStr = item.pics;
        if (null == preStr) {
            picsRecycler.setVisibility(View.GONE);
        } else {
            // "a.jpg,b.jpg" gives a two-element array, while a single URL with no comma is wrapped
            // as a one-element array.
            if (preStr.contains(",")) {
                pics = preStr.split(",");
            } else {
                pics = new String[1];
                pics[0] = preStr;
            }
        }

        // Runs even when the list was hidden, passing whatever pics currently holds.
        picsAdapter.setItems(pics);


    }

    private void applyPalette(Bitmap bitmap) {
        if (bitmap != null && backgroundRef != null) {
            Palette.Builder builder = new Palette.Builder(bitmap);
            // Palette generates the swatches off the main thread and delivers onGenerated through
            // the listener.
            builder.generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    // try the palette's swatch colors in turn until one is found
                    int color = palette.getMutedColor(0);
                    // A default of 0 marks a missing swatch, so the order is muted, light muted,
                    // dark muted, then vibrant, light vibrant and dark vibrant, and a fully
                    // transparent black swatch is treated as absent.
                    if (color == 0) {
                        color = palette.getLightMutedColor(0);
                    }
                    if (color == 0) {
                        color = palette.getDarkMutedColor(0);
                    }
                    if (color == 0) {
                        color = palette.getVibrantColor(0);
                    }
                    if (color == 0) {
                        color = palette.getLightVibrantColor(0);
                    }
                    if (color == 0) {
                        color = palette.getDarkVibrantColor(0);
                    }
                    if (color != 0) {

                        // The current drawable becomes the first layer, so the fade starts from
                        // what the background already shows.
                        Drawable previousDrawable = backgroundView.getDrawable();
                        Drawable newDrawable = new ColorDrawable(color);
                        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{previousDrawable, newDrawable});
                        if (backgroundRef.get() != null) {
                            backgroundRef.get().setImageDrawable(transitionDrawable);
                            // Fades from the old drawable to the new color over 1000 milliseconds.
                            transitionDrawable.startTransition(1000);
                        }

                    }

                }
            });
        }
    }

    @Override
    protected void updateView() {
        // Clearing the flag after binding stops a repeated updateView from reloading the poster
        // and resetting every field.
        if (needsLoad) {
            bindData();
            needsLoad = false;
        }
    }

    public void setNeedsLoad(boolean needsLoad) {
        this.needsLoad = needsLoad;
    }

    private String stripHtml(String html) {
        String text = html;
        try {
            // Entities of 1 to 10 letters, opening tags and closing tags are dropped;
            // "<p>a&nbsp;b</p>" becomes "ab".
            text = text.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "").replaceAll("</[a-zA-Z]+[1-9]?>", "");
        } catch (Exception e) {
            // If the regex work throws, the input comes back unchanged.
            text = html;
        }
        return text;
    }

    public interface FilmHeaderClickListener {

        /**
         * Receives the clicked item view, its position, the picture list and the array of picture
         * URLs from the last bind.
         */
        void onHeaderItemClick(View view, int position, RecyclerView recyclerView, String[] pics);

    }
}
