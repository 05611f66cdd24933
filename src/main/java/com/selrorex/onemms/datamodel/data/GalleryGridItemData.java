/*
 * Lists the MediaStore columns that a gallery query reads for each image.
 */
package com.selrorex.onemms.datamodel.data;

import android.provider.MediaStore;

/**
 * One image of the gallery grid.
 */
public class GalleryGridItemData {
    /**
     * The order fixes each column's cursor index, from the id at 0 to the modified date at 5.
     */
    public static final String[] IMAGE_PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
    };
}
