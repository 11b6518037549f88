/*
 * Shows a full-screen pager over a gallery of photos stored as app assets. Each page's file, title
 * and caption come from parallel string arrays, and PhotoPagerAdapter builds each page as a
 * PhotoViewerFragment. Captions are toggled from the options menu and pushed to the fragments the
 * adapter still holds, and the choice survives recreation through the saved-state key
 * "CaptionState". Setting a wallpaper goes through requestWritePermission first; setWallpaper then
 * either streams the photo to WallpaperManager or exports it to public Pictures storage, registers
 * it with MediaStore and offers an attach-data chooser. Sharing copies the asset into private
 * files and passes it on through a FileProvider URI.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Also listens for page changes, so the caption state is applied to the page being settled and to
 * the one scrolling in.
 */
public class Gallery67307_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Shows the success toast only after a wallpaper change this activity started itself:
	 * wallpaperPending is set just before WallpaperManager.setStream and cleared here, so
	 * wallpaper changes from elsewhere stay silent.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent) 
		{
			if(wallpaperPending) 
			{
				Toast.makeText(context, context.getString(R.string.wallpaper_set_successfully), Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
	 * unregisterReceiver throws for a receiver that is not registered.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();	
	private boolean wallpaperPending = false;

	/**
	 * Captions default to hidden. While this stays false, onCreateOptionsMenu removes the captions
	 * toggle, so captionsVisible otherwise changes only through saved state.
	 */
	private boolean captionsDefault = false;
	private boolean captionsVisible = captionsDefault;

	private boolean shareEnabled = true;
	private PhotoViewerHelper viewerHelper = null;
	/**
	 * Read once per instance; when false, the wallpaper menu entries are left out and setWallpaper
	 * and setPictureAs return at once.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	
	int selectedIndex = -1;
	/**
	 * When true, onCreate opens the page given by the "index_position" intent extra.
	 */
	private boolean useIntentIndex = true;
	
	PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    	
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    private Uri exportPhoto(int index, boolean isWallpaper)
	{
		String srcAssetFileName = getPhotoAssetPath(index);
		if(srcAssetFileName == "")
			return null;
		
		Uri destinationFileUri = null;
		File destinationFile = null;
		
		Uri uri = Uri.parse(srcAssetFileName);
		if(uri != null)
		{
			String fileName = uri.getLastPathSegment();
			// The extension keeps its dot, so "cat.png" gives ".png".
			String ext = fileName.substring(fileName.lastIndexOf("."));
			if(isWallpaper)
			{
				if((fileName == null) || ("".equals(fileName)))
				{
					fileName = "wallpaper";
					ext = ".jpg";
				}
				else
				{
					ext = fileName.substring(fileName.lastIndexOf("."));
					fileName = "wallpaper";
				}
			}
			else
			{
				if((fileName == null) || ("".equals(fileName)))
				{
					fileName = "image";
					ext = ".jpg";
				}
			}
            
			File destinationFolder;
        	// Froyo added getExternalStoragePublicDirectory; older releases build the same
        	// Pictures path by hand from the storage root.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                destinationFolder = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), File.separator + "Bow Wallpapers");
            else
                destinationFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bow Wallpapers");
			
			// Creates the whole folder chain on the first export.
			if(!destinationFolder.exists())
	        	destinationFolder.mkdirs();
	        if(destinationFolder != null)
	        {
	        	String destinationFilePath = destinationFolder.getAbsolutePath();
	        	if(destinationFilePath != null)
		        	destinationFilePath = uniqueFileName(destinationFilePath, fileName, ext);
	        
	        	if(destinationFilePath != null)
	        	{
	        		destinationFileUri = Uri.parse(destinationFilePath);
	        		if(destinationFileUri != null)
	        			destinationFile = new File(destinationFileUri.getPath());
	        	}
	        	if(destinationFile != null)
	        	{
					try
					{
						// openFd only works for assets stored uncompressed in the APK; a
						// compressed asset raises an IOException here, and the method then returns
						// null.
						AssetFileDescriptor srcAssetFileDescriptor = getResources().getAssets().openFd(srcAssetFileName);
						copyAsset(srcAssetFileDescriptor, destinationFile);
	
				        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationFileUri));
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						destinationFileUri = null;
					}
	        	}
	        }
		}
		return destinationFileUri;
	}
	
	private static Uri getMediaUri(Context context, File imageFile) 
	{
	    String filePath = imageFile.getAbsolutePath();
	    // Matches on the absolute path, which is the path exportPhoto wrote to.
	    Cursor cursor = context.getContentResolver().query(
	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	            new String[] { MediaStore.Images.Media._ID },
	            MediaStore.Images.Media.DATA + "=? ",
	            new String[] { filePath }, null);
	    if (cursor != null && cursor.moveToFirst()) 
	    {
	        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	        cursor.close();
	        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	    } 
	    if (cursor != null)
	        cursor.close();
	    if (imageFile.exists()) 
	    {
	        ContentValues values = new ContentValues();
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
	        {
	            // From Android 10 MediaStore takes no file path: it files its own copy, in the same
	            // folder under the same name, and that copy's URI is handed on.
	            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
	            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Bow Wallpapers");
	            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	            try (InputStream in = new FileInputStream(imageFile); OutputStream out = context.getContentResolver().openOutputStream(uri))
	            {
	                android.os.FileUtils.copy(in, out);
	                return uri;
	            }
	            catch (IOException e)
	            {
	                return null;
	            }
	        }
	        // Below Android 10 the new row points at the existing file through its DATA path.
	        values.put(MediaStore.Images.Media.DATA, filePath);
	        return context.getContentResolver().insert(
	                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    } 
	    else 
	        return null;
	}

	private static String uniqueFileName(String dstFolder, String filename, String ext)
	{
		String name = filename + ext;
		File file = new File(dstFolder, name);
		int i = 0;
		while(file.exists())
		{
			i++;
			name = filename + i + ext;
			file = new File(dstFolder, name);
		}

		filename = "file://" + dstFolder + File.separator + name;
		
		return filename;
	}

	/**
	 * Request code used when the rationale dialog asks for permission. It is set to
	 * GET_WRITE_PERMISSION on each request, so onRequestPermissionsResult routes the answer to
	 * setWallpaper.
	 */
	private int permissionRequestCode;
	
	final private int GET_WRITE_PERMISSION = 2;
		
	/**
	 * Runs setWallpaper on the current page at once when write access is already granted.
	 * Otherwise it asks for access, first showing the rationale dialog if the system says one is
	 * due. A grant then arrives in onRequestPermissionsResult, which sets the wallpaper; a refusal
	 * or cancel leaves nothing to do.
	 */
	private void requestWritePermission()
	{
		permissionRequestCode = GET_WRITE_PERMISSION;
		
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
			{     
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						// Cancel shares this listener, so only the OK button goes on to the system
						// prompt.
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
					        ActivityCompat.requestPermissions(Gallery67307_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					}
				});
			} 
			else 
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GET_WRITE_PERMISSION);
			}							
		}
		else
			setWallpaper(pager.getCurrentItem());
	}

	/**
	 * One listener serves both buttons and tells them apart by its which argument.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener)
	{
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	}

   /**
    * Sets the caption state on the page at aIndex. Indexes outside the adapter are ignored, which
    * lets onPageScrolled pass position + 1 on the last page. instantiateItem returns the fragment
    * the adapter already holds for that position or creates one, and records it in fragmentRefs.
    */
   private void updateFragment(int aIndex, boolean showCaption, boolean forceShow)
    {	
    	if((aIndex < 0) || (aIndex >= pagerAdapter.getCount()))
    		return;
    	
		PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, aIndex);
		if(fragment != null)
		{
			fragment.setCaptionVisible(showCaption, forceShow);
		}
    }
    
	/**
	 * Streams the asset into destinationFile through 8 KB buffers, with read returning -1 at the
	 * end of the data. Both streams are closed in finally even when the copy fails, and any
	 * IOException is printed and rethrown to exportPhoto.
	 */
	private static void copyAsset(AssetFileDescriptor srcAssetFileDescriptor, File destinationFile) throws IOException
    {
    	OutputStream out = null;
    	InputStream in = null;
    	try
    	{
    	    byte buffer[] = new byte[8192];
    	    int len = 0;
    	    in = new BufferedInputStream(srcAssetFileDescriptor.createInputStream());
    	    out = new BufferedOutputStream(new FileOutputStream(destinationFile));
    	    
    	    while ((len = in.read(buffer)) != -1) 
    	    {
    	        out.write(buffer, 0, len);
    	    }
        }
        catch (IOException e) 
        {
        	e.printStackTrace();
        	
        	throw e;
		}
    	finally
    	{
    		try
    		{
    			if(in != null)
    				in.close();
    			if(out != null)
    				out.close();
    		}
    		catch (IOException e) 
    		{
    			e.printStackTrace();
    			
    			throw e;
			}
    	}
    }
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery67307_activity_title);
	}

	protected String getActivityTypeForAnalytics()
	{
	    return "Photo";
	}
	
    /**
     * Maps the two unpinned detail styles from the base class to their pinned versions, with or
     * without the background image; any other style passes through unchanged.
     */
    protected int getDetailOverridesResId() 
    {
    	int resId = super.getDetailOverridesResId();

        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
       		resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if(resId == R.style.DetailOverrides_UnpinnedNoImage)
       		resId = R.style.DetailOverrides_PinnedNoImage;       
       
       	return resId;
    }

	protected boolean getHandleCustomWindowColor()
    {
    	return false;
    }
	
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	protected boolean isDetailActivity()
    {
    	return true;
    }

	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}
	
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	/**
	 * Context items are told apart by group id, which onCreateContextMenu sets to 1 for wallpaper
	 * and 3 for share; the item ids are all Menu.NONE.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int index = pager.getCurrentItem();
	
		if(index == -1)
			return super.onContextItemSelected(item);

		switch(item.getGroupId())
        {
		case 1:
        	if(wallpaperEnabled)
        		requestWritePermission();
		    return true;
		case 2:
		    return true;
		case 3:
        	if(shareEnabled)
        	{
	        	// createShareChooser returns null when the asset can't be copied, and then nothing
	        	// is started.
	        	Intent intent = createShareChooser(index);
	        	if(intent != null)
	    			startActivity(intent);
        	}
		    return true;
		default:
			return super.onContextItemSelected(item);
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

	    setToolbarTitle(R.string.Gallery67307_activity_title);

		// A restored instance takes its saved caption state, defaulting to shown if the key is
		// missing; a fresh start uses captionsDefault.
		if(savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		else
	        captionsVisible = captionsDefault;
        
		viewerHelper = PhotoViewerHelper.from(this);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // Sets a 16 dp gap between pages, converted to pixels for this screen's density; at a
        // density of 2.0 this is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // Because this activity is the page listener, captions follow onPageScrolled and
        // onPageSelected.
        pager.setOnPageChangeListener(this);

        // Without the extra, or with -1, the pager stays on page 0; the false argument jumps to
        // the page without a scroll animation.
        if(useIntentIndex == true)
        {
	        Bundle bundle = getIntent().getExtras();
	        int position = -1;
	        if(bundle != null)
	        	position = bundle.getInt("index_position", -1);
	        if(position != -1)
	        	pager.setCurrentItem(position, false);
        }

        // The banner is loaded here and again in onDelayedAdLoad.
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
	    super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
	    
        if(wallpaperEnabled)
        {
        	menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if(shareEnabled)
        {
        	menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The inflated menu is trimmed to the enabled features. The captions toggle stays only
		// when captions default to shown, and the wallpaper item stays only while wallpaper
		// support is on. Share is added in code as an always-visible toolbar icon.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

	    if(menu != null)
		{
			if(captionsDefault == false)
	        	menu.removeItem(R.id.captions);

			if(wallpaperEnabled == false)
	        	menu.removeItem(R.id.set_as_wallpaper);
		}

	    if(shareEnabled)
	    {
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
		    if(item != null)
		    {
		    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		    	
	            item.setIcon(R.drawable.ic_share_black_24dp);
		    }        
	    }        
	
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
		case R.id.share:
		    Intent shareIntent = createShareChooser(pager.getCurrentItem());
		    if(shareIntent != null)
		    	startActivity(shareIntent);
	        return true;
	    case R.id.captions:
	        // The current page is updated with forceShow true, reusing its fragment or creating
	        // it. Every other page is updated only if the adapter still holds a live fragment for
	        // it, and pages built later read captionsVisible in getItem.
	        captionsVisible = !captionsVisible;
	        {
	        	int index = pager.getCurrentItem();

	        	updateFragment(index, captionsVisible, true);
	        	for(int i = 0; i < pagerAdapter.getCount(); i++)
	        	{
	        		// Only fragments the adapter already holds are updated
	        		Fragment cachedFragment = null;
	        		// A reference cleared by destroyItem or by garbage collection returns null,
	        		// and that page is skipped.
	        		WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
	        		if(fragmentRef != null)
	        			cachedFragment = fragmentRef.get();
	        		PhotoViewerFragment fragment = (PhotoViewerFragment)cachedFragment;
	        		if((i != index) && (fragment != null))
	        			fragment.setCaptionVisible(captionsVisible, false);
	        	}
	        }
	
	        return true;
	    case R.id.set_as_wallpaper:
	    	// Goes through the permission check first; setWallpaper runs only once write access is
	    	// granted.
	    	requestWritePermission();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * While the user drags, the page at position and the next one both get the current caption
	 * state without forcing, so the page sliding in already matches. position + 1 past the last
	 * page is ignored by updateFragment.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) 
	{
		pager.d = null;
		// Applies the caption state to the newly settled page.
		updateFragment(position, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int position) 
	{
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * An empty grantResults array means the request was interrupted and counts as a refusal. Only
	 * a grant sets the wallpaper, on whichever page is current when the answer arrives.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case GET_WRITE_PERMISSION:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setWallpaper(pager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);		
		}
	}	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		// This code will only be called if the activity is restarting from a previous instance
		// Recover only instance state that is not in intent extras
		if(savedInstanceState != null)
	        captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Stores captionsVisible under "CaptionState", the key read back in onCreate and
		// onRestoreInstanceState.
		if(outState != null)
			outState.putBoolean("CaptionState", captionsVisible);
	}

	@Override
	public void onStart()
	{
	    super.onStart();
	}

	@Override
	public void onStop()
	{
	    super.onStop();
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}
	
	/**
	 * FragmentStatePagerAdapter removes fragments that scroll out of range and keeps only their
	 * saved state. fragmentRefs therefore holds weak references by position, so the caption toggle
	 * can reach the pages that exist without keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter 
    {   
		Map<Integer, WeakReference<Fragment> > fragmentRefs = new HashMap<Integer, WeakReference<Fragment> >();
		
        public PhotoPagerAdapter(FragmentManager fm) 
        {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            
    		// Clears the reference so the caption loop skips this page; the map entry stays and is
    		// replaced when the page is instantiated again.
    		WeakReference<Fragment> fragmentRef = fragmentRefs.get(Integer.valueOf(position));
    		if(fragmentRef != null)
    		{
    			fragmentRef.clear();
    		}
        }

        @Override
        public final int getCount() 
        {
        	// The count is the length of the file-name array. getItem reads the title and caption
        	// arrays at the same index, so both must be at least this long.
        	return getResources().getStringArray(R.array.Gallery67307_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) 
        {
        	String imageFilePath = null;
        	String imageTitle = null;
        	String imageCaption = null;

        	Resources res = getResources();
        	if(res != null)
        	{
	        	String [] imageFilePaths = res.getStringArray(R.array.Gallery67307_photo_files);
	        	String [] imageTitles = res.getStringArray(R.array.Gallery67307_photo_titles);
	        	String [] imageCaptions = res.getStringArray(R.array.Gallery67307_photo_captions);
	            	
	        	if((imageFilePaths != null) && (imageTitles != null) && (imageCaptions != null))
	        	{
	            	// Builds the asset path under the gallery folder, matching getPhotoAssetPath,
	            	// and passes the current caption state so a new page starts in step with the
	            	// others.
	            	imageFilePath = "Gallery67307/gallery_0/" + imageFilePaths[position];
	            	imageTitle = imageTitles[position];
	            	imageCaption = imageCaptions[position];
	
	            	return PhotoViewerFragment.newInstance(imageFilePath, imageTitle, imageCaption, captionsVisible, viewerHelper);
	        	}
        	}
        	
        	return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
    		Object fragment = super.instantiateItem(container, position);
    		if(fragment != null)
    		{
        		PhotoViewerFragment 	viewerFragment = (PhotoViewerFragment)fragment;
        		// Each call replaces the reference for position with one to the fragment returned,
        		// whether it was created now or already held.
        		WeakReference<Fragment> fragmentRef = fragmentRefs.get(Integer.valueOf(position));
        		if(fragmentRef != null)
        			fragmentRef.clear();
        		fragmentRef = new WeakReference<Fragment>(viewerFragment);
        		fragmentRefs.put(Integer.valueOf(position), fragmentRef);
    		}
        	return fragment;
        }
    }
	
	/**
	 * Copies the photo into the app's private files directory, named with the current time in
	 * milliseconds plus the original extension, such as <millis>.jpg. It returns an ACTION_SEND
	 * intent that grants read access to the copy, and null on a bad index or any copy error. Each
	 * share writes a new file, since the name changes with the time.
	 */
	private Intent buildShareIntent(int index)
	{
		if(shareEnabled == false)
			return null;
		
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("image/*");
    	
		String filePath = getPhotoAssetPath(index);
		if(filePath == "")
		    return null;
				
		String fileExt = filePath.substring(filePath.lastIndexOf("."));
		String timeStamp = "" + System.currentTimeMillis();	

		String destFileName = timeStamp + fileExt;
		File destFile = new File(getFilesDir(), destFileName);
		
		try
		{
        	AssetManager am = getAssets();
	        
	        try (InputStream is = am.open(filePath); FileOutputStream fileStream = new FileOutputStream(destFile))
	        {
	        	byte[] buffer = new byte[1024];
	        	int read = 0;
	        
		    	// The > 0 test stops the loop when read returns -1 at the end of the stream.
		    	while((read = is.read(buffer, 0, 1024)) > 0)
		    		fileStream.write(buffer, 0, read);
	        }

	        // The copy is shared through the app's FileProvider
	        Uri destFileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", destFile);
	    	// The grant lets the receiving app read the provider URI without any storage
	    	// permission of its own.
	    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    intent.putExtra(Intent.EXTRA_STREAM, destFileUri);
	        return intent;
		}
		catch(Exception ex)
		{
			return null;
		}
	}	
	
	/**
	 * Wraps the share intent in a system chooser titled share_using; returns null when sharing is
	 * off or the intent can't be built.
	 */
	private Intent createShareChooser(int index)
	{
    	if(shareEnabled)
    	{
	    	Intent intent = buildShareIntent(index);
	    	
	    	if(intent != null)
	    		intent = Intent.createChooser(intent, getString(R.string.share_using));
	    	return intent;
	    }
    	
    	return null;
	}

	/**
	 * Returns the asset path for index, or an empty string when index is out of range or its array
	 * entry is empty; callers test for that result before going on.
	 */
	private String getPhotoAssetPath(int index)
	{
		String[] fileNames = getResources().getStringArray(R.array.Gallery67307_photo_files);
	
		if((index >= 0) && (index < fileNames.length))
		{
			if(!"".equals(fileNames[index]))
				return "Gallery67307/gallery_0/" + fileNames[index];
		}
		
		return "";
	}
	
	/**
	 * On Gingerbread and later, or when HelperApp.prefersChooser says so, this hands over to
	 * setPictureAs and the system chooser. Only older releases without that preference stream the
	 * asset straight into WallpaperManager. wallpaperPending is set beforehand so the change
	 * broadcast shows the success toast; an IOException clears it and shows a failure toast
	 * instead.
	 */
	private void setWallpaper(int index)
	{
		if(wallpaperEnabled == false)
			return;

		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (HelperApp.prefersChooser()))
			setPictureAs(index);
		else
		{
			String assetPath = getPhotoAssetPath(index);
			if(assetPath == "")
				return;
				
			try
			{
				wallpaperPending = true;
				
				InputStream is = getResources().getAssets().open(assetPath);
				try
				{
					WallpaperManager.getInstance(this).setStream(is);
				}
				finally
				{
					// The stream is closed whether setStream succeeds or throws.
					is.close();
				}
				
		    	AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
				AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
			}
			catch (IOException e)
			{
				wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Exports the photo, gets a MediaStore URI for the copy and offers it through a chooser to
	 * apps that handle ACTION_ATTACH_DATA; each failed step returns without a message. Because
	 * wallpaperEnabled is true by this point, the export always gets the wallpaper file name.
	 */
	private void setPictureAs(int index)
	{
		if(wallpaperEnabled == false)
			return;
		
		String assetPath = getPhotoAssetPath(index);
		if(assetPath == "")
			return;
		
		Uri exportedFileUri = exportPhoto(index, wallpaperEnabled);
		if(exportedFileUri == null)
			return;
	    File exportedFile = new File(exportedFileUri.getPath());
	    Uri uri = getMediaUri(this, exportedFile);
	    if(uri == null)
	    	return;
		
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("mimeType", "image/*");
		// Read and write grants go with the content URI so the chosen app can open it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
		chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
    	AnalyticsTracker.trackEvent("Photo", "Set picture as", assetPath);
		AnalyticsTracker.trackAction("Photo", "Set picture as");
		
		try
		{ 
			startActivity(chooserIntent); 
		}
		catch (ActivityNotFoundException e)
		{
			// When no app can take the chooser, the helper app is installed if
			// HelperApp.needsDownload says it is needed; otherwise the wallpaper is set directly
			// from the asset, as in setWallpaper.
			if(HelperApp.needsDownload())
			{
				HelperApp.install(this);
			}
			else if(wallpaperEnabled)
			{
				try
				{
					if(assetPath != "")
					{
						wallpaperPending = true;
						
						InputStream is = getResources().getAssets().open(assetPath);
						try
						{
							WallpaperManager.getInstance(this).setStream(is);
						}
						finally
						{
							is.close();
						}
						
				    	AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
						AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
					}
				}
				catch (IOException e1)
				{
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
				catch (NullPointerException e2) { }
			}
		}
	}
}
