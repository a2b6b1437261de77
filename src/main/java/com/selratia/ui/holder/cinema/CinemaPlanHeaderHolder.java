/*
 * Drives the header of a cinema plan screen: a Gallery of films, a today/tomorrow radio group and
 * a film detail button. When the gallery settles on a film, that film is highlighted, its name is
 * shown and a CinemaPlane event is posted with the name and the selected day code. Changing the
 * day posts the same event with the name currently shown. The film list comes from tag and is
 * handed to the adapter by both initGallery and updateView. Lookups index that list by gallery
 * position.
 */
package com.selratia.ui.holder.cinema;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.app.view.GalleryImageView;
import com.selratia.R;
import com.selratia.data.entity.ItemFilm;
import com.selratia.event.CinemaPlane;
import com.selratia.ui.activity.film.FilmDetailActivity;
import com.selratia.ui.adpter.GalleryImageAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CinemaPlanHeaderHolder extends BaseHolder<List<ItemFilm>> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * 今天
     */
    private static final String TODAY_CODE    = "0";
    /**
     * 明天
     */
    private static final String TOMORROW_CODE = "1";
    /**
     * 点击电影后,等待其被选中
     */
    boolean pendingSelection;
    /**
     * 选择电影位置
     */
    int selectedPosition;
    private Gallery gallery;
    private GalleryImageAdapter galleryAdapter;
    private RadioGroup dayRadioGroup;
    TextView movieNameView;
    /**
     * 只在首次更新时设置数据
     */
    private boolean needsRefresh = true;
    /**
     * 选择的日期TODAY_CODE今天,TOMORROW_CODE明天
     */
    String selectedDay = TODAY_CODE;

    /**
     * Holds the currently highlighted view, so the next selection can shrink it back to 0.8 scale
     * and drop its border.
     */
    GalleryImageView selectedImage;
    private ImageView filmDetailButton;

    public CinemaPlanHeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        movieNameView = (TextView) view.findViewById(R.id.movieName);
        filmDetailButton = (ImageView) view.findViewById(R.id.btnFilmDetail);
        dayRadioGroup = (RadioGroup) view.findViewById(R.id.btnRadioGroup);
        // Today is checked before the listener is registered, so the initial check posts no event;
        // selectedDay already starts at TODAY_CODE to match.
        dayRadioGroup.check(R.id.btnToday);
        dayRadioGroup.setOnCheckedChangeListener(this);
        filmDetailButton.setOnClickListener(this);
        initGallery();
    }

    private void initGallery() {
        gallery = (Gallery) view.findViewById(R.id.gryImage);
        galleryAdapter = new GalleryImageAdapter(view.getContext());
        gallery.setAdapter(galleryAdapter);
        galleryAdapter.setFilms((List<ItemFilm>) tag);
        //点击电影
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click only records the target position; highlighting waits until the gallery
                // reports that position as selected.
                selectedPosition = position;
                pendingSelection = true;
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While a click is pending, selections reported for any other position are
                // ignored; with no pending click, every selection is accepted. Example: after a
                // click on 3, reports for 1 and 2 are skipped, and the report for 3 clears the
                // flag and highlights. A null view is skipped in every case.
                if (((selectedPosition == position) || !pendingSelection) && view != null) {
                    pendingSelection = false;
                    if (selectedImage != null) {
                        selectedImage.setScaleX(0.8f);
                        selectedImage.setScaleY(0.8f);
                        selectedImage.setShowBorder(false);
                    }
                    selectedImage = (GalleryImageView) view;
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    ((GalleryImageView) view).setShowBorder(true);
                    // Assumes the index in tag's list lines up with the gallery position.
                    ItemFilm film = ((List<ItemFilm>) tag).get(position);
                    movieNameView.setText(film.name);
                    EventBus.getDefault().post(new CinemaPlane(film.name, selectedDay));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // With this off, the Gallery reports a selection only when a fling ends, so films passed
        // during the fling post no events.
        gallery.setCallbackDuringFling(false);
    }

    @Override
    protected void updateView() {
        // needsRefresh lets only the first updateView push tag into the adapter; later updates of
        // this holder leave the gallery untouched.
        if (needsRefresh) {
            galleryAdapter.setFilms((List<ItemFilm>) tag);
            needsRefresh = false;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id other than the two day buttons leaves selectedDay unchanged, but the event is
        // still posted.
        switch (checkedId) {
            case R.id.btnToday:
                selectedDay = TODAY_CODE;
                break;
            case R.id.btnTomorrow:
                selectedDay = TOMORROW_CODE;
                break;
        }
        EventBus.getDefault().post(new CinemaPlane(movieNameView.getText().toString(), selectedDay));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFilmDetail:
                //查看电影详情
                if (tag != null && gallery != null && ((List<ItemFilm>) tag).size() != 0) {
                    ItemFilm film = ((List<ItemFilm>) tag).get(gallery.getSelectedItemPosition());
                    Intent intent = new Intent(view.getContext(), FilmDetailActivity.class);
                    intent.putExtra("CODE", film.code);
                    intent.putExtra("TITLE", film.name);
                    view.getContext().startActivity(intent);
                }
                break;
        }
    }
}
