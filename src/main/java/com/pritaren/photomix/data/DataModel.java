/*
 * Lists the editor's background drawables in two parallel arrays: one for list rows and one for
 * the picture shown, so the same index selects both.
 */
package com.pritaren.photomix.data;

import com.pritaren.photomix.R;

/**
 * The editor's backgrounds: dataset holds the list thumbnails and data the full backgrounds, index
 * for index.
 */
public class DataModel {

    public int[] dataset = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4};
    public int[] data = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4};
}
