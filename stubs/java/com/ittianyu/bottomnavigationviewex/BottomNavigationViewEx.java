// Stand-in for BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx): material's
// BottomNavigationView with a ViewPager link (the selected item's index is the pager's page, and the item follows the
// page) and per-item icon size and top margin. An item-selected listener set after the link is asked first: the page
// changes only when it accepts the item.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationViewEx extends BottomNavigationView {
    private ViewPager viewPager;
    private OnNavigationItemSelectedListener itemSelectedListener;

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Menu menu = getMenu();
                if (position < menu.size() && getSelectedItemId() != menu.getItem(position).getItemId()) {
                    // Checked directly, so that the listeners don't run for a page that is already shown
                    menu.getItem(position).setChecked(true);
                }
            }
        });
        super.setOnNavigationItemSelectedListener(this::onItemSelected);
    }

    @Override
    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        itemSelectedListener = listener;
        if (viewPager == null) {
            super.setOnNavigationItemSelectedListener(listener);
        }
    }

    private boolean onItemSelected(MenuItem item) {
        if (itemSelectedListener != null && !itemSelectedListener.onNavigationItemSelected(item)) {
            return false;
        }
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i) == item) {
                viewPager.setCurrentItem(i, false);
            }
        }
        return true;
    }

    public BottomNavigationMenuView getBottomNavigationMenuView() {
        return (BottomNavigationMenuView) getMenuView();
    }

    /** Width and height in dp. */
    public void setIconSizeAt(int position, float width, float height) {
        ImageView icon = iconAt(position);
        icon.getLayoutParams().width = dp(width);
        icon.getLayoutParams().height = dp(height);
        icon.requestLayout();
    }

    /** Margin in dp; negative moves the icon up. */
    public void setIconMarginTop(int position, int marginTop) {
        ImageView icon = iconAt(position);
        ((MarginLayoutParams) icon.getLayoutParams()).topMargin = dp(marginTop);
        icon.requestLayout();
    }

    private ImageView iconAt(int position) {
        return findImageView(getBottomNavigationMenuView().getChildAt(position));
    }

    private static ImageView findImageView(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImageView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
