/*
 * A media chooser that lists images from a cursor in a grid. createView builds the grid with an
 * empty GalleryAdapter, then starts the data loader right away if storage reading is allowed, or
 * asks through MediaPicker and starts it in onRequestPermissionsResult once granted. The loader
 * reports each cursor to onMediaPickerDataUpdated, which swaps it into the adapter. A tap turns
 * the row under it into a MediaPickerMessagePartData sent to the picker.
 */
package com.selrorex.onemms.ui.mediapicker;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.data.MediaPickerData;
import com.selrorex.onemms.datamodel.data.MediaPickerMessagePartData;
import com.selrorex.onemms.theme.data.ThemeManager;

/**
 * The phone's images, newest first; a tap attaches one. Reading them needs the storage permission,
 * which is asked for when the gallery first shows.
 */
class GalleryMediaChooser extends MediaChooser implements MediaPickerData.MediaPickerDataListener {
    private static final int READ_STORAGE_REQUEST = 10;
    /**
     * Decodes at a quarter of width and height: a 4000 by 3000 photo becomes 1000 by 750, a
     * sixteenth of the pixels.
     */
    private static final int THUMBNAIL_SAMPLE_SIZE = 4;

    private MediaPickerGridView mGridView;
    private GalleryAdapter mAdapter;

    GalleryMediaChooser(MediaPicker mediaPicker) {
        super(mediaPicker);
    }

    @Override
    Drawable getIcon() {
        return ThemeManager.get().getDrawable("onemmstheme_conv_ic_attach_image");
    }

    @Override
    int getIconDescriptionResource() {
        return R.string.mediapicker_gallery_description;
    }

    @Override
    int getActionBarTitleResId() {
        return R.string.mediapicker_gallery_title;
    }

    @Override
    public int getSupportedMediaTypes() {
        return 1;
    }

    @Override
    protected View createView(ViewGroup container) {
        View view = getLayoutInflater().inflate(R.layout.mediapicker_gallery_chooser, container, false);
        mGridView = (MediaPickerGridView) view.findViewById(R.id.gallery_grid_view);
        mAdapter = new GalleryAdapter(getContext());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The adapter moves the cursor to the tapped position, so the reads below come
                // from that row.
                Cursor cursor = (Cursor) mAdapter.getItem(position);
                Rect bounds = new Rect();
                // The tile's on-screen bounds go along with the part.
                item.getGlobalVisibleRect(bounds);
                // Column 0 is appended to the external files URI, so a row with id 42 yields that
                // URI ending in /42; dismissPicker true asks for the picker to close.
                mMediaPicker.dispatchItemsSelected(new MediaPickerMessagePartData(bounds, cursor.getString(4),
                        ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), cursor.getLong(0)),
                        cursor.getInt(2), cursor.getInt(3)), true);
            }
        });
        if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startLoader();
        } else {
            // The result comes back through MediaPicker, which forwards it to every chooser.
            mMediaPicker.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_REQUEST);
        }
        return view;
    }

    private void startLoader() {
        // Registers this chooser as the listener, so loaded cursors arrive at
        // onMediaPickerDataUpdated.
        mBindingRef.getData().startLoader(mMediaPicker.getActivity().getLoaderManager(), this);
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes belong to other choosers, and an empty result array means the
        // request was cancelled; the loader starts only while mView is set.
        if (requestCode == READ_STORAGE_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mView != null) {
            startLoader();
        }
    }

    @Override
    public void onMediaPickerDataUpdated(Cursor images) {
        // Before createView there is no adapter and the cursor is ignored.
        if (mAdapter != null) {
            mAdapter.swapCursor(images);
        }
    }

    @Override
    public boolean canSwipeDown() {
        // False until the grid exists.
        return mGridView != null && mGridView.canSwipeDown();
    }

    @Override
    String getScreenName() {
        // MediaPicker posts this name as a stats event when this chooser is selected.
        return "conv_attach_gallery";
    }

    private static class GalleryAdapter extends CursorAdapter {
        GalleryAdapter(Context context) {
            // Starts with no cursor; onMediaPickerDataUpdated supplies it.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            ImageView view = new ImageView(context);
            int size = context.getResources().getDimensionPixelSize(R.dimen.attachment_preview_size);
            // Fills the column width, with a fixed height from the preview size dimension, and
            // crops the image to fill it.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Column 1 is decoded as a file path; if it can't be decoded, decodeFile gives null
            // and the tile shows no image.
            options.inSampleSize = THUMBNAIL_SAMPLE_SIZE;
            ((ImageView) view).setImageBitmap(BitmapFactory.decodeFile(cursor.getString(1), options));
        }
    }
}
