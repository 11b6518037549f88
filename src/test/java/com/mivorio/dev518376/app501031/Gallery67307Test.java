/*
 * Drives the launcher screen, Gallery67307, under Robolectric: the thumbnail grid, the tap into
 * the viewer, and the long-press menu's share and set-as-wallpaper paths. getNextStartedActivity
 * removes what it returns, so each check sees only activities started after the last one read. The
 * wallpaper tests walk the whole order: a storage permission request, a grant or denial, an export
 * to the public Pictures folder, then the chooser or the direct WallpaperManager fallback.
 */
package com.mivorio.dev518376.app501031;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Gallery67307Test {
    private Application app;
    private Gallery67307 activity;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Gallery67307.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, and visible() attaches the window, so the grid
        // lays out its children and context menus can be built.
        activity = Robolectric.buildActivity(Gallery67307.class, launch).setup().visible().get();
    }

    private ContextMenuBuilder longPress(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Builds the menu a long press would; the item must be laid out, or
        // findViewHolderForAdapterPosition returns null.
        activity.recycler.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    private void chooseWallpaper(int position) {
        // Item 0 of the long-press menu sets the wallpaper; item 1 shares.
        activity.onContextItemSelected(longPress(position).getItem(0));
    }

    private void assertPermissionRequested() {
        // Robolectric records requestPermissions as a started activity with the
        // REQUEST_PERMISSIONS action. Reading it also clears it, so later null checks see only
        // what the app itself started.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static void idle() {
        // Runs queued main-looper work, such as broadcast delivery and dialog click handling,
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant() {
        // The shadow grant makes later permission checks pass, and the callback is what lets the
        // waiting wallpaper action go on.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    private static File exported(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bow Wallpapers/" + name);
    }

    @Test
    public void startShowsTheThumbnailGridAndATapOpensTheViewer() throws Exception {
        assertTrue(app instanceof MivorioApplication);
        assertEquals("Photos", activity.getSupportActionBar().getTitle());
        // Thumbnails decode off the main thread, so the test waits before it checks their
        // drawables.
        Waits.forImages();
        String[] files = activity.getResources().getStringArray(R.array.Gallery67307_photo_index_files);
        // Equal counts mean that every indexed photo is a laid-out child.
        assertEquals(files.length, activity.recycler.getChildCount());
        for (int i = 0; i < files.length; i++) {
            ImageView thumbnail = activity.recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        }

        // Position 1 is passed on as index_position, which picks the viewer's first page.
        activity.recycler.getChildAt(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery67307_Content.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index_position", -1));
    }

    @Test
    public void aBoundThumbnailComesFromTheCacheOnceLoaded() throws Exception {
        Waits.forImages();
        RecyclerView.ViewHolder holder = activity.adapter.onCreateViewHolder(activity.recycler, 0);
        activity.adapter.onBindViewHolder(holder, 2);
        ImageView thumbnail = holder.itemView.findViewById(R.id.thumbnail);
        assertNull(thumbnail.getTag());
        // getBitmap gets a null task, which it only runs on a miss, so this line also requires
        // position 2's asset to be cached. assertSame then shows that the bind reused that very
        // drawable and left the view untagged.
        assertSame(ImageCache.getInstance(activity).getBitmap("Gallery67307/gallery_0/blue_triangle.jpg", null), thumbnail.getDrawable());
    }

    @Test
    public void longPressSharesThePhotoThroughFileAssetProvider() {
        ContextMenuBuilder menu = longPress(2);
        assertEquals(2, menu.size());
        activity.onContextItemSelected(menu.getItem(1));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI is FileAssetProvider's authority followed by position 2's asset path.
        assertEquals(Uri.parse("content://com.mivorio.dev518376.app501031.provider.FileAssetProvider/Gallery67307/gallery_0/blue_triangle.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperAsksForStorageThenExportsUnderAUniqueNameAndOffersTheChooser() {
        chooseWallpaper(0);
        assertPermissionRequested();
        // Without the permission, choosing the wallpaper only requests it, with code 2, and starts
        // nothing else.
        assertNull(shadowOf(activity).getNextStartedActivity());

        grant();
        assertTrue(exported("wallpaper.jpg").length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());

        // The permission is now held, so the second choice exports at once, and because
        // wallpaper.jpg already exists the new file is numbered 1.
        chooseWallpaper(1);
        assertTrue(exported("wallpaper1.jpg").exists());
    }

    @Test
    public void aDeniedGrantSetsNothing() {
        chooseWallpaper(0);
        assertPermissionRequested();
        // A denied result drops the waiting action: no file is written and no activity is started.
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(exported("wallpaper.jpg").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theRationaleDialogRequestsThePermissionOnlyOnOk() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        chooseWallpaper(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the work posted by the dialog's click finish before the check.
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        chooseWallpaper(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertPermissionRequested();
    }

    @Test
    public void withNoChooserTheWallpaperIsSetDirectlyAndConfirmedOnce() {
        // A wallpaper change that the app did not cause shows no toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity fail for intents that no activity resolves, so
        // the chooser cannot open and the app sets the bitmap through WallpaperManager itself.
        shadowOf(app).checkActivities(true);
        chooseWallpaper(3);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // Two change broadcasts after one set give one toast: one confirmation per set.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }
}
