/*
 * Holds a tag object and converts a fixed 320 by 50 dp size to pixels for a given Context, without
 * using the width and height fields.
 */
package com.galvotor;

import android.content.Context;

import com.galvotor.proguard.CommonUtils;

public class Size {
    private int width;
    private int height;
    private Object tag;

    /**
     * Only the tag is set here; width and height keep their int default.
     */
    public Size(Object tag) {
        this.tag = tag;
    }

    public int getWidthInPixels(Context context) {
        return CommonUtils.dpToPx(context, 320.0F);
    }

    public int getHeightInPixels(Context context) {
        return CommonUtils.dpToPx(context, 50.0F);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
