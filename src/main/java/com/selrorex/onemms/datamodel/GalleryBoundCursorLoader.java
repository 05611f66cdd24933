/*
 * Loads image rows from the external MediaStore files table for a gallery grid, newest modified
 * first. The constructor hands BoundCursorLoader the fixed uri, the projection from
 * GalleryGridItemData and a selection that createSelection builds once.
 */
package com.selrorex.onemms.datamodel;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.selrorex.onemms.datamodel.data.GalleryGridItemData;
import com.selrorex.onemms.datamodel.data.MessagePartData;
import com.selrorex.onemms.util.guavautils.Joiner;

/**
 * CursorLoader subclass to load system's last created mediastore items
 */
public class GalleryBoundCursorLoader extends BoundCursorLoader {
	private static final Uri STORAGE_URI = MediaStore.Files.getContentUri("external");
	private static final String IMAGE_SELECTION = createSelection(
			MessagePartData.ACCEPTABLE_IMAGE_TYPES, new Integer[] { MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE });

	public GalleryBoundCursorLoader(String bindingId, Context context) {
		// There are no selection args because the values are inlined in the selection;
		// DATE_MODIFIED DESC puts recently changed files first.
		super(bindingId, context, STORAGE_URI, GalleryGridItemData.IMAGE_PROJECTION,
				IMAGE_SELECTION, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
	}

	/**
	 * Values are written into the SQL as literals. For example, types image/jpeg and image/png
	 * with MEDIA_TYPE_IMAGE give mime_type IN ('image/jpeg','image/png') AND media_type IN (1).
	 */
	private static String createSelection(String[] mimeTypes, Integer[] mediaTypes) {
		String mimes = "'" + Joiner.on("','").join(mimeTypes) + "'";
		String types = Joiner.on(',').join(mediaTypes);

		StringBuilder s = new StringBuilder();
		s.append(MediaStore.Files.FileColumns.MIME_TYPE).append(" IN ").append("(").append(mimes).append(")")
				.append(" AND ").append(MediaStore.Files.FileColumns.MEDIA_TYPE).append(" IN ").append("(")
				.append(types).append(")");

		return s.toString();
	}
}
