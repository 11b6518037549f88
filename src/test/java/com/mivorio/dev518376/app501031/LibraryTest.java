/*
 * Exercises helper classes directly, mostly without an activity: a colour-matrix Glide target
 * drawn to real pixels under native graphics, targets that share one request, the grid recycler's
 * teardown, a bit test, an index-keyed object pool and the audio receiver's static state. The
 * pixel checks draw a drawable into a 100 by 100 bitmap and sample its centre. grey() accepts a
 * colour whose channels differ by less than 8.
 */
package com.mivorio.dev518376.app501031;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static int centre(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 50);
    }

    private static boolean grey(int colour) {
        // Example: red 128, green 130, blue 125 passes; pure blue fails, since its red and blue
        // differ by 255.
        return Math.abs(Color.red(colour) - Color.blue(colour)) < 8 && Math.abs(Color.red(colour) - Color.green(colour)) < 8;
    }

    @Test
    public void colorMatrixTargetFiltersTheLoadedPhotoAndPlaceholders() throws Exception {
        ColorMatrix greyscale = new ColorMatrix();
        // Saturation 0 maps every colour to a grey of the same brightness.
        greyscale.setSaturation(0);
        ImageView view = new ImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        ColorMatrixTarget target = new ColorMatrixTarget(view, greyscale);
        // dontAnimate keeps a cross-fade from wrapping the photo, so the view's drawable is the
        // GlideBitmapDrawable itself.
        Glide.with(app).load(Uri.parse("file:///android_asset/Gallery67307/gallery_0/red_circle.jpg")).dontAnimate().into(target);
        Waits.forImages();

        GlideBitmapDrawable photo = (GlideBitmapDrawable) view.getDrawable();
        // GlideConfiguration, read from the manifest, asks for ARGB_8888 (Glide's own default is RGB_565).
        assertEquals(Bitmap.Config.ARGB_8888, photo.getBitmap().getConfig());
        // The red circle's centre reads as grey only because the target applied the matrix.
        assertTrue(grey(centre(photo)));
        // An identity matrix brings back the original colours on the same drawable.
        target.setColorMatrix(new ColorMatrix());
        assertFalse(grey(centre(view.getDrawable())));

        target.setColorMatrix(greyscale);
        // A drawable set later, here a blue placeholder, gets the current matrix as well.
        target.setDrawable(new ColorDrawable(Color.BLUE));
        assertTrue(grey(centre(view.getDrawable())));
    }

    @Test
    public void clearingTargetsShareTheirHoldersRequestAndRefuseToBeSized() {
        RequestHolder holder = new RequestHolder();
        Request request = (Request) Proxy.newProxyInstance(Request.class.getClassLoader(), new Class<?>[] {Request.class}, (p, m, a) -> null);
        new ClearingTarget<Object>(holder).setRequest(request);
        // A second target on the same holder returns the first target's request, so the request
        // lives in the holder and not in the target.
        assertSame(request, new ClearingTarget<Object>(holder).getRequest());
        try {
            new ClearingTarget<Object>(holder).getSize(new SizeReadyCallback() {
                @Override
                public void onSizeReady(int width, int height) {
                }
            });
            // Reaching fail() means getSize returned instead of throwing IllegalArgumentException.
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theIndexRecyclerDropsItsAdapterWhenItsWindowGoes() {
        ActivityController<Gallery67307> controller = Robolectric.buildActivity(Gallery67307.class).setup();
        RecyclerView recycler = controller.get().recycler;
        assertNotNull(recycler.getAdapter());
        // Destroying the activity removes its window, after which the recycler holds no adapter.
        controller.pause().stop().destroy();
        assertNull(recycler.getAdapter());
    }

    @Test
    public void flagUtilTestsBitThreeOnly() {
        // 12 is binary 1100, with the 8 bit set; 4 is 0100, without it.
        assertTrue(FlagUtil.isFlagSet(12));
        assertFalse(FlagUtil.isFlagSet(4));
    }

    static final class Pool extends ObjectPool<StringBuilder> {
        /**
         * Records every element the pool releases, in order, so a test can see which one was
         * evicted.
         */
        final List<StringBuilder> released = new ArrayList<StringBuilder>();

        Pool() {
            super(4, 8);
        }

        @Override
        protected StringBuilder create() {
            return new StringBuilder();
        }

        @Override
        protected void release(StringBuilder element) {
            released.add(element);
        }

        @Override
        protected StringBuilder[] newArray(int arraySize) {
            return new StringBuilder[arraySize];
        }
    }

    @Test
    public void objectPoolHandsOutOneElementPerIndex() {
        Pool pool = new Pool();
        StringBuilder first = pool.get(1);
        assertNotNull(first);
        // A second get for the same index returns the pooled element without creating or releasing
        // one.
        assertSame(first, pool.get(1));
        assertTrue(pool.released.isEmpty());
    }

    @Test
    public void aPooledSlotTakenByAnotherIndexIsReleasedAndRefilled() {
        Pool pool = new Pool();
        // After this resize the assertions show that indexes 5 and 1 share a slot: taking 1
        // releases the element made for 5 and creates a new one.
        pool.ensureCapacity(4, 20);
        StringBuilder five = pool.get(5);
        StringBuilder one = pool.get(1);
        assertNotNull(one);
        assertNotSame(five, one);
        assertEquals(1, pool.released.size());
        assertSame(five, pool.released.get(0));
        // Getting 1 again hits the refilled slot: the same element comes back, and nothing more is
        // released.
        assertSame(one, pool.get(1));
        assertEquals(1, pool.released.size());

        // A later ensureCapacity call keeps the element already held for index 1.
        pool.ensureCapacity(6, 20);
        assertSame(one, pool.get(1));
    }

    @Test
    public void audioReceiverActsOnlyOnAnAwaitedPause() {
        // The action and both extras have hidden (empty) names, so one key carries the state here.
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // The receiver reads and clears these static fields, so the test sets them first.
        InterstitialHelperBase.currentAudioItem = new AudioItem();
        InterstitialHelperBase.isPaused = true;

        // Neither an intent with another action nor a Playing state changes the paused flag.
        receiver.onReceive(app, new Intent("other").putExtra("", "Paused"));
        receiver.onReceive(app, new Intent("").putExtra("", "Playing"));
        assertTrue(InterstitialHelperBase.isPaused);

        // The awaited action with a Paused state clears the flag and drops the current item.
        receiver.onReceive(app, new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.isPaused);
        assertNull(InterstitialHelperBase.currentAudioItem);
    }
}
