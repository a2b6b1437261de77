/*
 * Shows the guide images as swipeable full-screen pages with a circle indicator, plus a start
 * button that becomes visible only on the last page. The adapter creates one ImageView per entry
 * of guideImages, and the page listener fades and shows or hides the button as the user swipes.
 * Tapping the button opens MainActivity and finishes this activity.
 */
package com.selratia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratia.R;
import com.viewpagerindicator.CirclePageIndicator;

public class GuideActivity extends Activity {
    private RelativeLayout guideLayout;
    private ViewPager guidePager;
    private CirclePageIndicator pageIndicator;
    /**
     * The array order sets the page order, and its length drives both the page count and the
     * last-page checks below.
     */
    int[] guideImages = {R.drawable.guide_image0, R.drawable.guide_image1, R.drawable.guide_image2, R.drawable.guide_image3};
    TextView startButton;
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    private void initViews() {
        guideLayout = (RelativeLayout) findViewById(R.id.guideView);
        guidePager = (ViewPager) findViewById(R.id.guidePager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        startButton = (TextView) findViewById(R.id.startBtn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing here keeps the back button in MainActivity from returning to the
                // guide.
                finish();
            }
        });
        guidePager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return guideImages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the ImageView itself as the page key, so the view and
                // the key are the same object.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundResource(guideImages[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Called for pages that leave the ViewPager's offscreen range, and removes the
                // view that instantiateItem added.
                container.removeView((View) object);
            }
        });
        // The indicator reads its page count from the pager, so it is attached after the adapter
        // is set.
        pageIndicator.setViewPager(guidePager);

        guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 while dragging from page position toward the
                // next page, so halfway from page 2 to page 3 the alpha is 0.5; the fade shows
                // only while the button is visible.
                if (position < guideImages.length - 1) {
                    startButton.setAlpha(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only the last index shows the button, and swiping back to any earlier page hides
                // it again.
                if (position == guideImages.length - 1) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.INVISIBLE);
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
