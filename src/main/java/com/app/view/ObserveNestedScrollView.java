package com.app.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class ObserveNestedScrollView extends NestedScrollView
{
    private OnScrollChangedCallback scrollCallback;
    
    public ObserveNestedScrollView(Context context)
    {
        super(context);
    }
    
    public ObserveNestedScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public ObserveNestedScrollView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollCallback != null)
        {
            this.scrollCallback.onScrolled(l - oldl, t - oldt);
        }
    }
    
    public OnScrollChangedCallback getOnScrollChangedCallback()
    {
        return this.scrollCallback;
    }
    
    public void setOnScrollChangedCallback(OnScrollChangedCallback callback)
    {
        this.scrollCallback = callback;
    }
    
    public interface OnScrollChangedCallback
    {
        /**
         * execute this method when this view has been scrolled
         * 
         * @param dx
         *            the distance that this view has been scrolled
         *            horizontally, if it is positive, then the view
         *            has been scrolled right, otherwise, the view has
         *            been scrolled left, and vice versa.
         * @param dy
         *            the distance that this view has been scrolled
         *            vertically, if it is positive, then the view
         *            has been scrolled down, otherwise, the view has
         *            been scrolled up, and vice versa.
         */
        public void onScrolled(int dx, int dy);
    }
}
