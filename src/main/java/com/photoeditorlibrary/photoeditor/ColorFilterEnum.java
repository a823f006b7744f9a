/*
 * Selects which of PhotoEditor's two colour values a setColorFilter call changes; the other keeps
 * its last value.
 */
package com.photoeditorlibrary.photoeditor;

/**
 * Which value PhotoEditor.setColorFilter sets: the brightness offset or the saturation factor.
 */
public enum ColorFilterEnum {
    BRIGHTNESS, SATURATION
}
