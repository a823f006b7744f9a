/*
 * Steps for TouchImageView.transform, each applied after those before it; two flips of the same
 * kind cancel out.
 */
package com.photoeditorlibrary.photoeditor;

/**
 * The turns PhotoEditor.transformImage applies: ROTATE_LEFT is 90 degrees anticlockwise and
 * ROTATE_RIGHT 90 degrees clockwise.
 */
public enum TransformEnum {
    FLIP_HORIZONTAL, FLIP_VERTICAL, ROTATE_LEFT, ROTATE_RIGHT
}
