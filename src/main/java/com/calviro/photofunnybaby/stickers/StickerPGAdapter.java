/*
 * Pager adapter that creates one StickerPGFragment per category and builds the custom tab views
 * for those pages. The page count comes from mToolList, and categoriesArray gives each page's
 * sticker count, so it needs at least as many entries. SetOnSelectView and SetUnSelectView show or
 * hide a tab's indicator image, working on tabs whose custom view came from getTabView.
 */
package com.calviro.photofunnybaby.stickers;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calviro.photofunnybaby.R;

import java.util.List;

public class StickerPGAdapter extends FragmentStatePagerAdapter {
    private List<CategoriesModel> mToolList;
    private int[] categoriesArray;
    private Context context;
    private String stickersFolder;

    public StickerPGAdapter(FragmentManager fm, Context context, int[] categoriesArray, List<CategoriesModel> mToolList, String stickersFolder) {
        super(fm);
        this.mToolList = mToolList;
        this.categoriesArray = categoriesArray;
        this.context = context;
        this.stickersFolder = stickersFolder;
    }

    @Override
    public Fragment getItem(int position) {
        // Page positions start at 0 while category folders start at 1, so position 2 opens c_3
        // with categoriesArray[2] stickers.
        return StickerPGFragment.newInstance(position + 1, categoriesArray[position], stickersFolder);
    }

    @Override
    public int getCount() {
        return mToolList.size();
    }


    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.sticker_tabs_item_view, null);
        TextView tv = v.findViewById(R.id.tabItemViewText);
        // The label and icon come from the same mToolList entry that getPageTitle uses.
        tv.setText(mToolList.get(position).getmToolName());

        ImageView img = v.findViewById(R.id.tabItemViewImage);
        img.setImageResource(mToolList.get(position).getmToolIcon());

        return v;
    }

    public void SetOnSelectView(TabLayout tableLayout, int position) {
        // position must index an existing tab; a tab with no custom view is left unchanged.
        View selectedTabView = tableLayout.getTabAt(position).getCustomView();
        if (selectedTabView != null) {
            ImageView img = selectedTabView.findViewById(R.id.tabItemViewIndicator);
            img.setVisibility(View.VISIBLE);
        }
    }

    public void SetUnSelectView(TabLayout tableLayout, int position) {
        View unSelectedTabView = tableLayout.getTabAt(position).getCustomView();
        if (unSelectedTabView != null) {
            ImageView img = unSelectedTabView.findViewById(R.id.tabItemViewIndicator);
            // INVISIBLE keeps the indicator's space, so the tab does not change size when
            // deselected.
            img.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mToolList.get(position).getmToolName();
    }
}
