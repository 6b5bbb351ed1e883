/*
 * Names the kinds of edit action the editor records. The brushes tag their strokes MODE_ERASER and
 * MODEL_CROP_PATH.
 */
package com.dalnevik.widget.crop;

public enum EditMode {
    MODE_ERASER,
    MODEL_CORP, MODEL_CROP_BITMAP, MODEL_CROP_PATH
}
