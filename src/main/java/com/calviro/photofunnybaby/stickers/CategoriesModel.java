/*
 * Describes one sticker category tab: its label, the drawable resource id of its icon, and its
 * StickerCategoriesType, all fixed at construction.
 */
package com.calviro.photofunnybaby.stickers;

public class CategoriesModel {
    private String mToolName;
    private int mToolIcon;
    private StickerCategoriesType mToolType;

    public CategoriesModel(String mToolName, int mToolIcon, StickerCategoriesType mToolType) {
        this.mToolName = mToolName;
        this.mToolIcon = mToolIcon;
        this.mToolType = mToolType;
    }

    String getmToolName() {
        return mToolName;
    }

    int getmToolIcon() {
        return mToolIcon;
    }

    public StickerCategoriesType getmToolType() {
        return mToolType;

    }
}
