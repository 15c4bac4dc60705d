// Stand-in for the SlidingTabLayout sample view (not served): a small tab strip with one icon tab
// per pager page, an indicator under the selected tab and dividers between tabs.
package com.example.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apps.away.avatarmaker.adapters.TabsPagerAdapter;

public class SlidingTabLayout extends LinearLayout {

    /**
     * Colours of the strip's indicator and dividers, for a tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final Paint paint = new Paint();
    private TabColorizer colorizer;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        colorizer = tabColorizer;
        invalidate();
    }

    /**
     * Unlike the sample view, which puts text tabs from the adapter's page titles in a horizontal
     * scroll view, this stub makes one icon tab per page and never scrolls.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        TabsPagerAdapter adapter = (TabsPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(adapter.getTabId(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The sample's listener slides the indicator with the page scroll offset, while this stub
        // only redraws on selection, so the indicator jumps.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || colorizer == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (i == viewPager.getCurrentItem()) {
                paint.setColor(colorizer.getIndicatorColor(i));
                canvas.drawRect(tab.getLeft(), getHeight() - 3 * density, tab.getRight(), getHeight(), paint);
            }
            if (i > 0) {
                paint.setColor(colorizer.getDividerColor(i));
                canvas.drawRect(tab.getLeft(), getHeight() / 4f, tab.getLeft() + density, getHeight() * 3 / 4f, paint);
            }
        }
    }
}
