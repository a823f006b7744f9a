/*
 * Ten category identifiers carried by CategoriesModel.
 */
package com.calviro.photofunnybaby.stickers;

public enum StickerCategoriesType {
    ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN
}
