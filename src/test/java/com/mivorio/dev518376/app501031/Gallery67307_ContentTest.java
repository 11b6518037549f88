/*
 * Drives the viewer screen, Gallery67307_Content, opened at index 2 the way the grid opens it, and
 * checks its pages, the caption toggle, sharing and set-as-wallpaper. Pages are read through the
 * pager adapter's stored fragment references, so only pages the pager has created can be
 * inspected. Sharing here sends a copy written to the app's files directory, served by a
 * FileProvider with a read grant, where the grid's share links to FileAssetProvider.
 */
package com.mivorio.dev518376.app501031;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Gallery67307_ContentTest {
    private Application app;
    private ActivityController<Gallery67307_Content> controller;
    private Gallery67307_Content activity;

    @Before
    public void openAsTheIndexOpensIt() {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps each authority's roots in a static cache; every test here has its own files dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // index_position 2 is what the grid sends for its third thumbnail.
        Intent intent = new Intent(app, Gallery67307_Content.class).putExtra("index_position", 2);
        controller = Robolectric.buildActivity(Gallery67307_Content.class, intent).setup().visible();
        activity = controller.get();
    }

    private View page(int position) {
        // Reaches the page's view through the adapter's stored fragment reference, so the page
        // must already have been created.
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private boolean captionShown(int position) {
        return page(position).findViewById(R.id.caption).getVisibility() == View.VISIBLE;
    }

    private ContextMenuBuilder longPress() {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Long-presses the photo of the page being shown, which its fragment registered for the
        // activity's context menu.
        page(activity.pager.getCurrentItem()).findViewById(R.id.photo).createContextMenu(menu);
        return menu;
    }

    private void assertSharedFromFilesDir(Intent chooser) throws Exception {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read grant is what lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider authority, then the files path, then the copy's file name, which
        // is the same name the file has in getFilesDir().
        assertEquals("content://com.mivorio.dev518376.app501031.provider/files/" + uri.getLastPathSegment(), uri.toString());
        assertTrue(new File(activity.getFilesDir(), uri.getLastPathSegment()).length() > 0);
        // Reading a byte through the content resolver shows that the provider resolves the URI to
        // that copy.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(0xFF, in.read());
        }
    }

    @Test
    public void showsTheChosenPhotoWithItsTitleAndCaptionAndGoesUpToTheIndex() throws Exception {
        Waits.forImages();
        // The extra picks the starting page: index_position 2 puts the pager on item 2.
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals("Blue triangle", ((TextView) page(2).findViewById(R.id.title)).getText().toString());
        assertEquals("A blue triangle on white.", ((TextView) page(2).findViewById(R.id.caption)).getText().toString());
        assertNotNull(((ImageView) page(2).findViewById(R.id.photo)).getDrawable());
        // The Up arrow is shown, and pressing it only finishes the viewer.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCaptionStateHoldsAcrossPagesAndARestart() {
        // Captions start hidden. The captions menu item turns them on for the current page and
        // also for page 1, which is already created.
        assertTrue(!captionShown(2));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertTrue(captionShown(2));
        assertTrue(captionShown(1));
        // Moving to page 3 keeps the caption shown; idling lets the pager settle first.
        activity.pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(captionShown(3));

        // recreate() destroys and rebuilds the activity, and the current page and caption state
        // come back from saved state and the fragment arguments.
        activity = controller.recreate().get();
        assertEquals(3, activity.pager.getCurrentItem());
        assertTrue(captionShown(3));
    }

    @Test
    public void shareFromTheMenuAndFromTheContextMenuSendsACopyWithAReadGrant() throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertSharedFromFilesDir(shadowOf(activity).getNextStartedActivity());

        ContextMenuBuilder menu = longPress();
        assertEquals(2, menu.size());
        activity.onContextItemSelected(menu.getItem(1));
        assertSharedFromFilesDir(shadowOf(activity).getNextStartedActivity());

        // A copy that can't be written (the files dir is a plain file) shares nothing, and the screen stays.
        File files = activity.getFilesDir();
        assertTrue(files.renameTo(new File(files.getParent(), "old")) && files.createNewFile());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // No chooser is started and the call returns normally, so the activity handles the failed
        // copy itself.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperAsksForStorageThenExportsAndOffersTheChooser() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        // Without the storage permission, the menu item asks for it with request code 2; the next
        // line pops Robolectric's record of that request.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting and then delivering the result runs the waiting export at once.
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bow Wallpapers");
        assertTrue(new File(folder, "wallpaper.jpg").exists());
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The chooser gets a MediaStore content URI for the exported image, not a file path.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));

        // The context menu's item 0 runs the same action, and because wallpaper.jpg exists the
        // second export is numbered.
        activity.onContextItemSelected(longPress().getItem(0));
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
    }

    @Test
    public void withNoChooserTheWallpaperIsSetDirectlyAndConfirmedOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, the chooser cannot start, so the bitmap goes to
        // WallpaperManager directly.
        shadowOf(app).checkActivities(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Two change broadcasts still give only one confirmation toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
