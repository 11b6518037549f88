/*
 * Shows the gallery's bundled asset photos as a thumbnail grid, opens a content activity when a
 * thumbnail is tapped, and offers wallpaper and share actions from a long-press context menu.
 * onCreate sizes square cells from the display and wires ThumbnailAdapter, whose holders report
 * taps to onThumbnailClick and build menu items whose group id picks the action and whose item id
 * carries the adapter position. The wallpaper action first checks storage write permission and
 * resumes through onRequestPermissionsResult with pendingPosition. It then exports the asset to
 * external storage, registers it with MediaStore and offers an ATTACH_DATA chooser, falling back
 * to WallpaperManager. wallpaperPending is raised before a direct WallpaperManager call and
 * cleared by the receiver that onCreate registers and onDestroy unregisters.
 */
package com.mivorio.dev518376.app501031;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements OnThumbnailClickListener so the adapter's holders can hand thumbnail taps back to
 * this activity by adapter position.
 */
public class Gallery67307 extends MivorioActivity implements OnThumbnailClickListener {
    /**
     * Read once when the class loads. It gates the wallpaper menu item, setWallpaper and
     * setPictureAs, and it is passed to exportPhoto as useWallpaperFolder, which names exported
     * files "wallpaper".
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    /**
     * Gates the share menu item and the share branch of onContextItemSelected; together with
     * wallpaperEnabled it decides whether holders get a context menu at all.
     */
    private static boolean shareEnabled = true;

	/**
	 * Static, so one checker is shared by every instance of this activity and used by
	 * isParentReachable.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Set to 2 just before a permission request so the rationale dialog's listener sends the code
     * that onRequestPermissionsResult matches.
     */
    int permissionRequestCode;
    /**
     * Adapter position saved before permission is requested; onRequestPermissionsResult reads it
     * back to resume the wallpaper action once access is granted.
     */
    private int pendingPosition;
	int selectedIndex = -1;
    private int pageIndex = -1;
    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast, so the success toast appears only for changes this activity asked for.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    // Shows a confirmation once a requested wallpaper change has been applied
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while no request is pending are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so that a later wallpaper change by anything else gives no second toast.
                wallpaperPending = false;
            }
        }
    }

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recycler;

    // Thumbnails can be shown as a list (linear) or a grid
    // 0 = single column list
    // 1 = grid
    private int layoutMode = 1;

    // Adapter for the thumbnail list
    ThumbnailAdapter adapter;

    // Width of a gridded item
    private int itemSize = 0;
    /**
     * Number of grid columns, derived from the display width in onCreate and handed to
     * GridLayoutManager.
     */
    private int spanCount = 0;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

	@Override
	public String[] getParentClassNamesArray() {
		// Supplies the parent class names from a string array resource, for the base class to use.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registration here is paired with the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperReceiver, filter);
		// -1 marks that no selection has been made yet, and only then is the value from
		// PageIndexHelper read.
		if (selectedIndex == -1) {
	        selectedIndex = PageIndexHelper.getPageIndex(this);
		}

        setToolbarTitle(R.string.Gallery67307_activity_title);

        // Find the recycler view on the page
        recycler = findViewById(R.id.recycler);
        if (recycler != null) {
            // Determine the best layout parameters
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            // Calculate how big each image should be
            itemSize = Math.min(d.getWidth() / 3, d.getHeight() / 3);
            spanCount = d.getWidth() / itemSize;
            // Make sure we calc with doubles to avoid unwanted rounding issues
            if (spanCount < (double)d.getWidth() / (double)itemSize)
                spanCount++;
            // Recalc image size as a multiple of span count
            itemSize = d.getWidth() / spanCount;

            // Indicate the parent forces no resize of the recycler view
            recycler.setHasFixedSize(true);
            // Set the chosen LayoutManager
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recycler.setLayoutManager(layoutManager);
            // Assign the adapter which handles the contents of the recycler
            adapter = new ThumbnailAdapter(this, itemSize, this);
            if (layoutMode == 1) {
                // Add item decoration to space out grid items to size of 4dp
                recycler.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }
            recycler.setAdapter(adapter);
        }

        // Retrieve the ad layout
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The banner is requested during creation; onDelayedAdLoad asks for it again when the base
        // class signals a later load.
        AdManager.loadBanner(this, adLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

        // Retrieve the ad layout
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Repeats the banner request into the same layout once the base class triggers its delayed
        // ad load.
        AdManager.loadBanner(this, adLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must match the registration in onCreate; without it the receiver would stay registered
		// against a destroyed activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids carry the adapter position set in onCreateContextMenu, so a missing position is
		// caught before any photo lookup.
		switch (item.getItemId()) {
		// The holder reports RecyclerView.NO_POSITION as the item id when it has no adapter
		// position. No photo can be resolved from it, so it goes straight to the superclass.
		case RecyclerView.NO_POSITION:
            return super.onContextItemSelected(item);
        }
        int index = -1;
	    // Group ids come from onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
	    // consumed without action, and any other group goes to the superclass.
	    switch (item.getGroupId())
	    {
        case 1:
            if (wallpaperEnabled) {
                // Request code 2 is the one onRequestPermissionsResult treats as a wallpaper
                // request.
                permissionRequestCode = 2;
                // Stored before any asynchronous permission step so the position survives until
                // the result callback.
                pendingPosition = item.getItemId();
                // If we don't have permission to write to the SD card then make that request first
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Make sure our app has permission to use the SD card (or provide a test to quit out)
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Show an explanatory dialog of what we are doing here so the user knows why
                        String message = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the OK button triggers the request; Cancel dismisses the
                                // dialog and the wallpaper action goes no further.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery67307.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                    } else {
                        // No rationale is needed, so the request is made at once with the same
                        // code 2.
                        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    // Set the picture
                    index = item.getItemId();
                    // Permission is already held, so the wallpaper is set without a round trip
                    // through the permission callback.
                    setWallpaper(index);
                }
            }
            break;
        case 2:
            break;
        case 3:
            if (shareEnabled) {
                index = item.getItemId();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                // The asset path has the form "Gallery67307/gallery_0/<name>". It is appended to
                // the app's FileAssetProvider content URI so the receiving app reads the photo
                // through that provider.
                String imagePath = getPhotoAssetPath(index);
                if (imagePath != "") {
                    Uri uri = Uri.parse("content://com.mivorio.dev518376.app501031.provider.FileAssetProvider/" + imagePath);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Wraps the send intent in a chooser with a localized title, so the user picks
                    // the target app each time.
                    intent = Intent.createChooser(intent, getString(R.string.share_using));
                } else {
                    intent = null;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }
        // Groups 1 to 3 return true to mark the item handled, even when the action was disabled or
        // deferred.
        return true;
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery67307_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 belongs to this activity. When permission is denied or the result array is
        // empty, nothing happens and pendingPosition is left unused.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // Export the photo and set it as a wallpaper
            setWallpaper(pendingPosition);
        }
    }

    /**
     * Binds each position to a file name from a string array resource and loads that asset through
     * ImageCache. The same position is later used to index a different array in getPhotoAssetPath,
     * so both arrays must list their photos in the same order.
     */
    final public static class ThumbnailAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        /**
         * Shared image cache, obtained through ImageCache.getInstance in the constructor.
         */
        private ImageCache loader = null;
        int arrayResId = R.array.Gallery67307_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int itemSize;
        private OnThumbnailClickListener listener;

        public ThumbnailAdapter(Context context, int itemSize, OnThumbnailClickListener listener) {
            super();
            inflater = LayoutInflater.from(context);
            loader = ImageCache.getInstance(context);
            resources = context.getResources();
            // Read once at construction, so the item count stays fixed for the adapter's lifetime.
            photoFiles = resources.getStringArray(arrayResId);
            this.itemSize = itemSize;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder vh = (ThumbnailHolder) holder;
            if ((vh != null) && (vh.thumbnail != null)) {
                // Thumbnails are read from the same asset folder that getPhotoAssetPath uses for
                // the full photos.
                String imagePath = "Gallery67307/gallery_0/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(vh.thumbnail, imagePath);
                // The tag records the path this view is waiting for. It is cleared when the cache
                // returns a drawable at once, so a non-null tag marks a view still awaiting its
                // image.
                vh.thumbnail.setTag(imagePath);
                BitmapDrawable result = loader.getBitmap(imagePath, task);
                if (result != null) {
                    vh.thumbnail.setImageDrawable(result);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Each new cell is inflated unattached to the parent and gets the square size computed in
         * onCreate.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the cell layout
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            // Pass to the new thumbnail holder
            return new ThumbnailHolder(v, itemSize, listener);
        }

        final public static class ThumbnailHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private OnThumbnailClickListener listener = null;

            public ThumbnailHolder(View v, int itemSize, OnThumbnailClickListener listener) {
                super(v);
                this.listener = listener;
                // Add click support
                v.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // enabled, so long presses do nothing otherwise.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }
                // Set layout size parameters
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell of itemSize by itemSize pixels, matching the grid
                    // column width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION when the holder is not
                    // bound to an item; it is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onThumbnailClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(final ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, which onContextItemSelected reads
                // back. NO_POSITION is caught there before any lookup.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 routes to the wallpaper branch of onContextItemSelected.
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    // Group 3 routes to the share branch of onContextItemSelected.
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }
    /*
     * Index item clicked, launch content activity if we have a class name
     */
	@Override
	public final void onThumbnailClick(int position) {
        try {
            // The content activity is looked up by name. If the class cannot be loaded, the
            // exception is swallowed and the tap does nothing.
            Class<?> cls = Class.forName("com.mivorio.dev518376.app501031.Gallery67307_Content");
            Intent i = new Intent(this, cls);
            // CLEAR_TOP reuses an existing instance of the content activity in the task instead of
            // stacking another one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The content activity reads the tapped position from the "index_position" extra.
            i.putExtra("index_position", position);
            ActivityStarter.start(this, i);
        }
        catch (ClassNotFoundException e) {
            // Content activity not present
        }
	}

    private Uri exportPhoto(int position, boolean useWallpaperFolder) {
        // Get the name of the image asset to use as a wallpaper
        String photoAssetPath = getPhotoAssetPath(position);
        Uri uri = null;
        File targetFile = null;
        if (photoAssetPath != "") {
            // The asset path is parsed only to take its last segment:
            // "Gallery67307/gallery_0/x.jpg" gives "x.jpg" and the extension ".jpg".
            uri = Uri.parse(photoAssetPath);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                String baseName = filename;
                // For wallpapers the original name is replaced by "wallpaper" and the extension
                // kept, so repeated exports become wallpaper.jpg, wallpaper1.jpg and so on.
                if (useWallpaperFolder) {
                    baseName = "wallpaper";
                    if ((filename == null) || "".equals(filename)) {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                } else {
                    // Outside wallpaper mode the original file name is kept, and "image.jpg" is
                    // used when no name can be taken.
                    if ((filename == null) || "".equals(filename)) {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }
                // Work out the base directory
                File sdFile;
                // From API 8 the platform's public Pictures directory is used; older releases
                // build the same path from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    sdFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bow Wallpapers");
                } else {
                    sdFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bow Wallpapers");
                }
                if (!sdFile.exists()) {
                    sdFile.mkdirs();
                }
                // Find a unique filename so that we don't overwrite other files
                String exportPath = sdFile.getAbsolutePath();
                String targetPath = null;
                if (exportPath != null) {
                    targetPath = uniqueFileName(exportPath, baseName, extension);
                }
                if (targetPath != null) {
                    uri = Uri.parse(targetPath);
                    if (uri != null) {
                        targetFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                // Copy the image file from the asset folder to the new location
                if (targetFile != null)
                {
                    try
                    {
                        AssetManager am = getResources().getAssets();
                        // openFd can throw an IOException, for example for assets stored
                        // compressed; that lands in the catch below and the method returns null.
                        AssetFileDescriptor afd = am.openFd(photoAssetPath);
                        copyAsset(afd, targetFile);
                        // Send message to update the store index
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(intent);
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                        // A null result tells setPictureAs that there is nothing to offer to the
                        // chooser.
                        uri = null;
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Maps an adapter position to an asset path and returns the empty string when the array entry
     * is empty. The position must be within the array, or indexing it throws.
     */
    private String getPhotoAssetPath(int position) {
        Resources res = getResources();
        String[] imageNames = res.getStringArray(R.array.Gallery67307_photo_files);
        String filename = "";
        if (!"".equals(imageNames[position])) {
            filename = "Gallery67307/gallery_0/" + imageNames[position];
        }
        return filename;
    }

    /**
     * Either hands off to setPictureAs on API 9 and above or when HelperApp.prefersChooser() is
     * true, or streams the asset straight into WallpaperManager.
     */
    private void setWallpaper(int position) {
        // Only when wallpapers are enabled
        if (wallpaperEnabled) {
            // Use the 'Set As...' picker on Gingerbread and later, or where the device supports it
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || HelperApp.prefersChooser()) {
                // Export the photo and set it as a wallpaper
                setPictureAs(position);
            } else {
                // Get the name of the image asset to use as a wallpaper
                String imagePath = getPhotoAssetPath(position);
                if (imagePath != "") {
                    try {
                        // Raised before setStream so the wallpaper-changed broadcast, which may
                        // arrive during or after the call, finds it set.
                        wallpaperPending = true;
                        InputStream ims = getResources().getAssets().open(imagePath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(ims);
                        } finally {
                            // The asset stream is closed in finally, so it is released even when
                            // setStream throws.
                            ims.close();
                        }
                        // Now track this event in AnalyticsTracker
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", imagePath);
                        AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        // Make sure we stop waiting for the callback due to a failure
                        wallpaperPending = false;
                        // The flag is lowered above so no success toast follows; the user sees a
                        // failure message instead.
                        String message = getString(R.string.failed_to_set_wallpaper);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Returns a MediaStore content URI for the file. It reuses an existing row whose DATA column
     * equals the file's absolute path, otherwise inserts one, and returns null when the file is
     * missing or the copy fails.
     */
    static private Uri getMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Builds the content URI from the matching row's _ID, for example EXTERNAL_CONTENT_URI
            // plus "/42".
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        // A new row is created only for a file that exists on disk.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 MediaStore takes no file path: it files its own copy, in the same
                // folder under the same name, and that copy's URI is handed on.
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Bow Wallpapers");
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // Streams the exported file into the new MediaStore entry; try-with-resources
                // closes both streams, and an IOException returns null.
                try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    android.os.FileUtils.copy(in, out);
                    return uri;
                } catch (IOException e) {
                    return null;
                }
            }
            // Before Android 10 the row points straight at the exported file through the DATA
            // column.
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * Exports the photo, converts the file to a MediaStore content URI and offers an ATTACH_DATA
     * chooser such as "Set as". Without a chooser handler it either installs HelperApp or sets the
     * wallpaper directly.
     */
    private void setPictureAs(int position) {
        // Only when wallpapers are enabled
        if (wallpaperEnabled) {
            // Get the name of the image asset to use as a wallpaper
            String imagePath = getPhotoAssetPath(position);
            if (imagePath != "") {
                // Export file to external storage
                Uri uri = exportPhoto(position, wallpaperEnabled);
                // Use an ATTACH_DATA intent to let the user pick how to use the picture
                uri = (uri == null) ? null : getMediaUri(this, new File(uri.getPath()));
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Lets the chosen app read and write the MediaStore entry through the URI it
                    // receives.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser's target start in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Now track this event in AnalyticsTracker
                    AnalyticsTracker.trackEvent("Photo", "Set picture as", imagePath);
                    AnalyticsTracker.trackAction("Photo", "Set picture as");
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // When HelperApp.needsDownload() is true, HelperApp.install is called and
                        // the direct wallpaper fallback is skipped.
                        if (HelperApp.needsDownload()) {
                            HelperApp.install(this);
                            return;
                        }
                        // No picker available, set the wallpaper directly
                        try {
                            // Same direct WallpaperManager route as setWallpaper, including the
                            // pending flag and the failure toast.
                            if (imagePath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream ims = getResources().getAssets().open(imagePath);
                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                    try {
                                        manager.setStream(ims);
                                    } finally {
                                        ims.close();
                                    }
                                    // Now track this event in AnalyticsTracker
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", imagePath);
                                    AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
                                } catch (IOException e2) {
                                    // Make sure we stop waiting for the callback due to a failure
                                    wallpaperPending = false;
                                    String message = getString(R.string.failed_to_set_wallpaper);
                                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e1) {
                            // Nothing more can be done here
                        }
                    }
                }
            }
        }
    }

    private static String uniqueFileName(String basePath, String basePrefix, String baseExtension) {
        int count = 0;
        // Start with the name + count (and keeps going until it finds one that works)
        String targetName = basePrefix + baseExtension;
        File f = new File(basePath, targetName);
        while (f.exists())
        {
            count++;
            targetName = basePrefix + count + baseExtension;
            f = new File(basePath, targetName);
        }
        // Assemble the file URI from components
        return "file://" + basePath + File.separator + targetName;
    }

    private static void copyAsset(AssetFileDescriptor srcFd, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks between buffered streams.
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(srcFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            int len;
            // read returns -1 at end of stream, and only the len bytes actually read are written
            // each pass.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Logged and rethrown, so exportPhoto sees the failure and returns null.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output flushes its remaining bytes to the file; without
                    // it the exported copy could end short.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failure while closing also propagates to the caller after being logged.
                throw e;
            }
        }
    }

}
