/*
 * Tests the app's two content providers through the application's ContentResolver, as another app
 * would use them. The asset provider is queried for display name and size, asked for its MIME type
 * and opened, both for a bundled photo and for a missing one. FileProviderWrapper turns a file in
 * the files dir into a content URI that the resolver then opens. Expected bytes are read with
 * read, and a @Before step empties FileProvider's static root cache so that no test sees an
 * earlier test's files dir.
 */
package com.mivorio.dev518376.app501031;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * Authority URI of the asset provider; an asset path such as PHOTO is appended to form the
     * content URI.
     */
    private static final String ASSETS = "content://com.mivorio.dev518376.app501031.provider.FileAssetProvider/";
    private static final String PHOTO = "Gallery67307/gallery_0/green_square.jpg";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Copies in 4096-byte chunks until read returns -1 at end of stream, then closes the stream,
     * so callers can pass a freshly opened stream directly.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Before
    public void forgetEarlierTestsFilesDirs() {
        // FileProvider keeps each authority's roots in a static cache; every test here has its own files dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void otherAppsQueryAndOpenTheBundledPhotos() throws Exception {
        // Expected bytes come straight from the APK assets, so the photo's size is never
        // hard-coded.
        byte[] asset = read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));
        Uri uri = Uri.parse(ASSETS + PHOTO);
        // With a null projection the provider must give a first row whose SIZE equals the asset's
        // byte count.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("green_square.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        assertArrayEquals(asset, read(resolver.openInputStream(uri)));
    }

    @Test
    public void anUnknownAssetHasNoSizeAndDoesNotOpen() throws Exception {
        // For a missing asset the query still returns a cursor but without a SIZE column, so
        // getColumnIndex gives -1.
        Uri uri = Uri.parse(ASSETS + "Gallery67307/gallery_0/missing.jpg");
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message is compared exactly, so any change to the provider's wording fails this
            // test.
            assertEquals("Unable to open file " + uri, e.getMessage());
        }
    }

    @Test
    public void fileProviderWrapperServesTheFilesDir() throws Exception {
        // The file goes into the files dir, which the provider exposes under the "files" path
        // segment seen in the expected URI.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        // This authority has no FileAssetProvider suffix, so it is a different provider from the
        // asset one.
        Uri uri = FileProviderWrapper.getUriForFile(RuntimeEnvironment.getApplication(), "com.mivorio.dev518376.app501031.provider", file);
        assertEquals("content://com.mivorio.dev518376.app501031.provider/files/shared.jpg", uri.toString());
        assertArrayEquals(new byte[] {1, 2, 3}, read(resolver.openInputStream(uri)));
    }
}
