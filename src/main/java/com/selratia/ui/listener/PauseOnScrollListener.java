/*
 * Wraps an optional RecyclerView scroll listener and pauses the given ImageLoader while the list
 * is dragged or flung, depending on two flags. It resumes the loader once scrolling stops. Every
 * scroll event is handled here first and then passed to the wrapped listener, so a caller keeps
 * its own scroll logic while gaining this behaviour.
 */
package com.selratia.ui.listener;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * {@link RecyclerView.OnScrollListener} for {@link RecyclerView} which pauses
 * {@link ImageLoader#pause() ImageLoader's tasks} during scrolling.</br>
 * It can be useful to avoid lags during scrolling.
 */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Set only in the constructor and must not be null, since every scroll state change calls it.
     */
    private ImageLoader imageLoader;
    private final boolean pauseOnDrag;
    private final boolean pauseOnFling;

    /**
     * May be null, and both callbacks check for that before forwarding.
     */
    private final RecyclerView.OnScrollListener wrappedListener;

    /**
     * Constructor
     *
     * @param imageLoader  {@link ImageLoader} instance for controlling
     * @param pauseOnDrag  Whether {@link ImageLoader#pause() pause} tasks while dragging
     * @param pauseOnFling Whether {@link ImageLoader#pause() pause} tasks while flinging
     */
    public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnDrag, boolean pauseOnFling) {
        this(imageLoader, pauseOnDrag, pauseOnFling, null);
    }

    /**
     * Constructor
     *
     * @param imageLoader     {@link ImageLoader} instance for controlling
     * @param pauseOnDrag     Whether {@link ImageLoader#pause() pause} tasks while dragging
     * @param pauseOnFling    Whether {@link ImageLoader#pause() pause} tasks while flinging
     * @param customListener  Your custom {@link RecyclerView.OnScrollListener} for
     *                        {@linkplain RecyclerView RecyclerView}
     */
    public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnDrag, boolean pauseOnFling, RecyclerView.OnScrollListener customListener) {
        this.imageLoader = imageLoader;
        this.pauseOnDrag = pauseOnDrag;
        this.pauseOnFling = pauseOnFling;
        wrappedListener = customListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        switch (scrollState) {
            // Idle always resumes, whatever the flags, so any pause started by a drag or fling
            // ends once the list comes to rest.
            case RecyclerView.SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnDrag) {
                    imageLoader.pause();
                }
                break;
            // Settling is the fling phase after the finger lifts. With pauseOnFling false, a pause
            // started during the drag stays in effect until idle.
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
        }
        // Forwarded after the loader is paused or resumed, so the wrapped listener sees the
        // updated loader state.
        if (wrappedListener != null) {
            wrappedListener.onScrollStateChanged(recyclerView, scrollState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Scroll offsets do not affect loading and are only passed on.
        if (wrappedListener != null) {
            wrappedListener.onScrolled(recyclerView, dx, dy);
        }
    }
}
