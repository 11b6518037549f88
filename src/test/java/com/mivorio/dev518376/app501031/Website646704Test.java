package com.mivorio.dev518376.app501031;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Website646704Test {
    /**
     * Start page served from the APK's assets folder.
     */
    private static final String PAGE = "file:///android_asset/Website646704/index.html";

    private Application app;
    private Website646704 activity;
    private ShadowWebView webView;
    private WebViewClient client;

    @Before
    public void startFromTheLauncher() {
        app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Website646704.class);
        // setup runs the activity up to resumed, so PAGE is already loaded before any test body
        // runs.
        activity = Robolectric.buildActivity(Website646704.class, launch).setup().get();
        webView = shadowOf(activity.webView);
        client = webView.getWebViewClient();
    }

    /**
     * True means the client handled the URL itself and the WebView must not load it.
     */
    private boolean follow(String url) {
        return client.shouldOverrideUrlLoading(activity.webView, url);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next one, or
     * null when none is left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loadsTheBundledPageOrTheNavigationPage() {
        assertEquals(PAGE, webView.getLastLoadedUrl());
        assertEquals("Website", activity.getSupportActionBar().getTitle());

        Intent intent = new Intent(app, Website646704.class).putExtra("com.mivorio.dev518376.app501031.NAVIGATION_PAGE", "/contact.html");
        Website646704 other = Robolectric.buildActivity(Website646704.class, intent).setup().get();
        assertEquals("file:///android_asset/Website646704/contact.html", shadowOf(other.webView).getLastLoadedUrl());
    }

    @Test
    public void specialLinksGoToOtherApps() {
        // tel: links open the dialer with the number rather than placing a call.
        assertTrue(follow("tel:+15550100"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+15550100", dial.getData().getSchemeSpecificPart());

        // smsto and sms differ: the first uses ACTION_SENDTO and the second ACTION_VIEW.
        assertTrue(follow("smsto:+15550100"));
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        assertTrue(follow("sms:+15550100"));
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        // These schemes are passed on unchanged as the data of an ACTION_VIEW intent.
        for (String url : new String[] {"mailto:info@example.com", "geo:51.5,-0.12", "market://details?id=x", "vnd.youtube:a1b2c3"}) {
            assertTrue(follow(url));
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }

        // http links stay in the WebView: not overridden, and no intent is started.
        assertFalse(follow("http://example.com/"));
        assertNull(started());
    }

    @Test
    public void eachSpecialLinkToastsWhenNoAppTakesIt() {
        // Makes startActivity throw when no activity resolves the intent, which is the case that
        // triggers the activity's toast.
        shadowOf(app).checkActivities(true);
        String[][] cases = {
                {"tel:1", "No dialer is available"},
                {"sms:1", "No app found to open the link"},
                {"mailto:a@b.c", "No email clients are configured"},
                {"geo:1,2", "No app found to open the map location"},
                {"market://details?id=x", "No app found to open the market link"},
                {"vnd.youtube:x", "No app found to open the link"},
        };
        for (String[] c : cases) {
            assertTrue(follow(c[0]));
            // Runs the main looper so that the toast exists before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void mivorioLinksOpenTheNamedScreenAndABadOneToasts() {
        // The host names the screen to open, and any path after it is passed in the
        // NAVIGATION_PAGE extra.
        assertTrue(follow("mivorio://Gallery67307"));
        assertEquals(Gallery67307.class.getName(), started().getComponent().getClassName());

        assertTrue(follow("mivorio://Website646704/index.html"));
        assertEquals("/index.html", started().getStringExtra("com.mivorio.dev518376.app501031.NAVIGATION_PAGE"));

        // An unknown screen starts nothing and shows a toast containing the whole URL.
        assertTrue(follow("mivorio://Nowhere"));
        assertNull(started());
        assertEquals("Failed to open mivorio://Nowhere", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPageIsBlankedAndRetryReloadsIt() {
        // An error for a URL other than the page being loaded is ignored; only an error for that
        // page blanks the view and shows the retry dialog.
        client.onPageStarted(activity.webView, PAGE, null);
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://other.example/");
        assertNull(ShadowDialog.getLatestDialog());

        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        assertEquals("about:blank", webView.getLastLoadedUrl());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's reload runs only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, webView.getLastLoadedUrl());
    }

    @Test
    public void refreshShowsProgressAndReloadsTheLastPageAndBackWalksTheHistory() {
        // The refresh item's action view is expanded as a progress sign while a page loads and
        // collapsed when loading finishes.
        client.onPageStarted(activity.webView, PAGE, null);
        assertTrue(activity.refreshItem.isActionViewExpanded());
        client.onPageFinished(activity.webView, PAGE);
        assertFalse(activity.refreshItem.isActionViewExpanded());
        // Refresh reloads PAGE rather than about:blank, so it uses the last page the client saw
        // load, not the WebView's current URL.
        activity.webView.loadUrl("about:blank");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(PAGE, webView.getLastLoadedUrl());

        // With history available, Back calls goBack once and the activity stays open.
        webView.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // After the renderer dies the view is gone, and Back leaves the screen.
        client.onRenderProcessGone(activity.webView, null);
        // Down and up are both sent through dispatchKeyEvent, as a real key press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationPromptsAreDeniedAndDownloadsGoToAViewer() {
        // Starts as true, so assertFalse passes only if the callback was actually invoked with
        // allow set to false.
        final boolean[] answer = {true};
        webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("file://", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = allow;
            }
        });
        assertFalse(answer[0]);

        // A download is handed to another app as an ACTION_VIEW intent that carries the reported
        // MIME type.
        webView.getDownloadListener().onDownloadStart("http://example.com/a.pdf", "agent", "", "application/pdf", 10);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }
}
