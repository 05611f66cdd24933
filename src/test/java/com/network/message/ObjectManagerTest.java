/*
 * Exercises ObjectManager: what its init sets up before and after the user counts as registered,
 * the Slide built from a content URI, the four numbers read from a message row, and the country
 * taken from the stored local number. ImageProvider serves one PNG, so slide building runs against
 * a real cursor and file. Native graphics mode lets that PNG be encoded and then decoded to its
 * real size.
 */
package com.network.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;

import com.network.message.crypto.SignedPreKeyPreferenceStore;
import com.network.message.mms.AttachmentManager;
import com.network.message.mms.Slide;
import com.network.message.util.TextSecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectManagerTest {

    @Test
    public void aNewUserGetsOnlyTheImageUriAndARegisteredOneRunsTheWholeChain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ObjectManager.getInstance().init(context);
        assertTrue(ObjectManager.getInstance().getImageLoadingUri()
                .endsWith("com.selrorex.net.messenger/drawable/image_loading_background"));
        // With no registered flag in the default preferences, init leaves the job manager unset.
        assertNull(ObjectManager.getInstance().getJobManager());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(TextSecurePreferences.REGISTERED_GCM_PREF, true).commit();
        // Now that the registered flag is set, this init starts the jobs awaited below.
        ObjectManager.getInstance().init(context, true);
        // Both jobs run on the queue: the pre-key is made and kept on the device, and as the push
        // server can't be reached, each records its failure after its retries.
        for (int i = 0; i < 100 && (TextSecurePreferences.getSignedPreKeyFailureCount(context) == 0
                || TextSecurePreferences.getGcmRefreshFailureCount(context) == 0); i++) {
            // Polls every 100 ms, for up to about 10 seconds, until both failure counters have
            // left zero.
            Thread.sleep(100);
        }
        // Exactly one failure is expected per job, and the keys checked below must exist even
        // though registering them with the server failed.
        assertEquals(1, TextSecurePreferences.getSignedPreKeyFailureCount(context));
        assertEquals(1, TextSecurePreferences.getGcmRefreshFailureCount(context));
        assertFalse(TextSecurePreferences.isSignedPreKeyRegistered(context));
        assertFalse(new SignedPreKeyPreferenceStore(context).loadSignedPreKeys().isEmpty());
        assertTrue(TextSecurePreferences.getIdentityKeyPair(context) != null);
    }

    @Test
    public void slideInfoComesFromTheContentUri() throws Exception {
        Robolectric.setupContentProvider(ImageProvider.class, "test.images");
        Context context = RuntimeEnvironment.getApplication();
        // Name and size come from the provider's cursor (the last path segment and 1234); width
        // and height come from decoding the PNG that openFile writes.
        Slide slide = ObjectManager.getContentResolverSlideInfo(context, Uri.parse("content://test.images/cat.png"), "image/png", 0, 0);
        assertEquals(AttachmentManager.MediaType.IMAGE, slide.getMediaType());
        assertEquals("cat.png", slide.getFileName());
        assertEquals(1234, slide.getFileSize());
        assertEquals(40, slide.getWidth());
        assertEquals(30, slide.getHeight());

        // No provider serves test.none, so no name is found and the size is the 99 passed in; the
        // image/gif type alone picks the GIF media type.
        Slide gif = ObjectManager.getContentResolverSlideInfo(context, Uri.parse("content://test.none/x"), "image/gif", 5, 6, 99);
        assertEquals(AttachmentManager.MediaType.GIF, gif.getMediaType());
        assertNull(gif.getFileName());
        assertEquals(99, gif.getFileSize());
    }

    @Test
    public void aMessageRowGivesItsTypeReceiptsAndStatus() {
        android.database.sqlite.SQLiteDatabase db = com.selrorex.onemms.datamodel.DatabaseHelper
                .getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The static lookup below reads through the database handed to the singleton here.
        ObjectManager.getInstance().setSQLiteDatabase(db);
        db.execSQL("INSERT INTO messages (_id, conversation_id, type, read_receipt_count, attachment_status,"
                + " delivery_receipt_count) VALUES (41, 1, 2, 3, 4, 5)");
        // The row's type, read_receipt_count, attachment_status and delivery_receipt_count come
        // back in that order.
        long[] values = ObjectManager.getMessageType_ReadCount_Status_DeliveryReceiptCount("41");
        assertEquals("[2, 3, 4, 5]", java.util.Arrays.toString(values));
        // An id with no row gives null, not an empty array.
        assertNull(ObjectManager.getMessageType_ReadCount_Status_DeliveryReceiptCount("42"));
    }

    @Test
    public void countryCodeComesFromTheLocalNumber() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_local_number", "+4915112345678").commit();
        // The +49 calling code of the stored number maps to the region DE.
        assertEquals("DE", ObjectManager.getInstance().getCountryCode(context));
    }

    /** A provider with one 40x30 PNG. */
    public static class ImageProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort and always returns one row: the URI's last
         * segment as the display name and 1234 as the size.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), 1234});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes a fresh 40x30 PNG into the cache on every open and returns a read-only
         * descriptor. Checked I/O errors are wrapped because this override declares no exceptions.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                File file = new File(getContext().getCacheDir(), "cat.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        /**
         * The tests only read, so writes do nothing here.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
