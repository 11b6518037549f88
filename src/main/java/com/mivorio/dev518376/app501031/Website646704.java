/*
 * Hosts a WebView screen that loads a bundled asset page named in the launching intent, otherwise
 * restored state, otherwise a default URL from resources. UrlWebViewClient decides per link
 * whether the WebView loads it or another app handles it, tracks the last page and the last routed
 * link, and shows a retry dialog on load errors. ChromeWebViewClient answers storage-quota and
 * geolocation prompts, the latter through a runtime permission request that
 * onRequestPermissionsResult completes. Lifecycle methods pause and resume the WebView and cookie
 * syncing, and the refresh menu item shows loading state and reloads the last page.
 */
package com.mivorio.dev518376.app501031;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Website646704 extends MivorioActivity {

	/**
	 * handleUrl returns true when the app has dealt with a link itself and false to let the
	 * WebView load it, and records the link in pendingUrl so a later about:blank load can replay
	 * it.
	 */
	final class UrlWebViewClient extends WebViewClient {
        String pendingUrl = "";

        private boolean startIntentWithFallback(String action, Uri uri, int errorId) {
            // The URI is recorded before starting the activity, so it is kept even if no activity
            // handles the intent; a zero errorId suppresses the toast, and no caller in this class
            // uses the returned flag.
            pendingUrl = uri.toString();
            try {
                startActivity(new Intent(action, uri));
                return true;
            } catch (Exception ex) {
                if (errorId != 0) {
                    Toast
                            .makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT)
                            .show();
                }
            }
            return false;
        }

        private boolean startExternalIntent(Uri uri, String scheme) {
            pendingUrl = uri.toString();
            try {
                // Any exception from building or starting the SMS intent, including no matching
                // app, ends in the same toast.
                Intent intent = ExternalLauncher.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast
                        .makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
                        .show();
            }
            return false;
        }

        private void showRetryDialog(final WebView view, String url) {
            // Acts only when the failing URL is the page last started, so errors for any other
            // URL, such as a subresource, are ignored; a blank page is then loaded in place of the
            // failed one.
            if (lastUrl != null && lastUrl.equals(url)) {
                view.loadUrl("about:blank");
                // resumed and isFinishing keep the dialog from being attached to an activity that
                // is paused or closing.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website646704.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (lastUrl != null) {
                                // Retry reloads lastUrl as it stands when the button is tapped,
                                // which the blank page does not change.
                                view.loadUrl(lastUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Scheme checks run in order and the first match wins; each matched link is handed to
            // another activity and consumed by returning true.
            if (UriUtils.isMivorioUri(uri)) {
                if (!ExternalLauncher.openMivorioUri(Website646704.this, uri)) {
                    Toast
                            .makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT)
                            .show();
                }
                pendingUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_DIAL, UriRewriter.rewrite(UriUtils.getDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // With openExternally set, sms and smsto skip this branch and fall through to the
            // openExternally handling below.
            if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startExternalIntent(UriRewriter.rewrite(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Only internal links stay in the web view; everything else goes to an external app.
            if (openExternally) {
                Uri externalUri = null;

                try {
                    // Internal links return false so the WebView loads them itself.
                    if (UriUtils.isInternalUri(uri)) {
                        pendingUrl = url;
                        return false;
                    } else {
                        externalUri = UriRewriter.toExternalUri(uri);
                        // pendingUrl is assigned only after openInBrowser returns or reports that
                        // no activity was found.
                        String externalUrl = externalUri.toString();

                        try {
                            ExternalLauncher.openInBrowser(view.getContext(), externalUrl);
                        } catch (ActivityNotFoundException ex) {
                            Toast
                                    .makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
                                    .show();
                        }

                        pendingUrl = externalUrl;
                        return true;
                    }
                } catch (Exception ex) {
                    // A failure before externalUri is set reports the original link, a later one
                    // the rewritten link; an internal link shows its toast and then falls through
                    // to the return after the try, which consumes the link.
                    if (UriUtils.isInternalUri(uri)) {
                        Toast
                            .makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getInternalDisplayName(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT)
                            .show();
                    } else if (externalUri == null) {
                        Toast
                                .makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT)
                                .show();
                        pendingUrl = url;
                        return true;
                    } else {
                        Toast
                                .makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT)
                                .show();
                        pendingUrl = externalUri.toString();
                        return true;
                    }
                }

                pendingUrl = url;
                return true;
            }

            // The asset webkit folder URL is left to the WebView without updating pendingUrl.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            // A blank page replaces the last link; handle that link again if it used a special scheme.
            if ("about:blank".equalsIgnoreCase(url)) {
                Uri pendingUri = Uri.parse(pendingUrl);
                boolean reload = false;

                // Example: after a tel link, pendingUrl holds the rewritten tel URI, so a
                // following about:blank calls handleUrl again and reopens the dialer instead of
                // loading that link into the page.
                if (pendingUri != null) {
                    String pendingScheme = pendingUri.getScheme();
                    reload = "mivorio".equals(pendingScheme)
                            || "tel".equals(pendingScheme)
                            || "mailto".equals(pendingScheme)
                            || "geo".equals(pendingScheme)
                            || "market".equals(pendingScheme)
                            || "vnd.youtube".equals(pendingScheme)
                            || "sms".equals(pendingScheme)
                            || "smsto".equals(pendingScheme);
                }

                if (reload) {
                    handleUrl(view, pendingUri);
                } else {
                    // Any other pending link, such as an ordinary web page, is loaded directly so
                    // the blank page is replaced by it.
                    view.loadUrl(pendingUrl);
                }

                return true;
            }

            pendingUrl = url;
            return false;
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Dropping the dead WebView and returning true tells the system the renderer loss was
            // handled; the refresh, back-key, lifecycle and save-state handlers null-check webView
            // afterwards.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            return true;
        }

        public void onLoadResource(WebView view, String url) {
        }

        public void onPageFinished(WebView view, String url) {
            // Clears loading and collapses the refresh action view that onPageStarted expanded,
            // then flushes cookies to storage.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Clearing history on the blank page leaves nothing before it for the back key to
                // return to.
                view.clearHistory();
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is never stored in lastUrl, so retry and refresh go back to the last
            // real page.
            if (!url.equals("about:blank")) {
                lastUrl = url;
            }
            loading = true;
            updateRefreshIcon();
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both onReceivedError overloads route to showRetryDialog with the failing URL.
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            showRetryDialog(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // A null or empty URL is consumed, so the WebView loads nothing for it.
            if (url == null || url.equals("")) {
                pendingUrl = url;
                return true;
            }

            return handleUrl(webview, Uri.parse(url));
        }
    }

    final class ChromeWebViewClient extends WebChromeClient {
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimated size, so an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // When geolocationEnabled is false, every origin is refused without asking.
            if (geolocationEnabled) {
                // Either permission missing counts as not granted.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website646704.this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || android.support.v4.content.ContextCompat.checkSelfPermission(Website646704.this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Callback and origin are kept in fields so the dialog or
                    // onRequestPermissionsResult can answer the page once the user decides; a new
                    // prompt overwrites one that is still unanswered.
                    geoCallback = callback;
                    geoOrigin = origin;
                    // A rationale dialog comes first when the system says one is due; OK requests
                    // the permissions, while Cancel or dismissing the dialog refuses the page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website646704.this, permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Website646704.this, permission.ACCESS_COARSE_LOCATION)) {
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website646704.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website646704.this)
                                .setMessage(getString(R.string.location_permission_request))
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener);
                        builder.setOnCancelListener(cancelListener);
                        builder.create().show();
                    } else {
                        ActivityCompat.requestPermissions(Website646704.this, locationPermissions, 1);
                    }
                } else {
                    // The final false means the decision is not retained, so the page is asked
                    // about again on its next request.
                    callback.invoke(origin, true, false);
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }
	
	/**
	 * Filled from PageIndexHelper in onCreate only while still -1.
	 */
	int pageIndex = -1; 

    private static final MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	WebView webView;

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Both permissions are requested together with request code 1, which
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = {permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION};

	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website646704_activity_title);
	}

	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    private int pendingIndex = -1;

    private boolean openExternally = false;

    /**
     * Last non-blank page started in the WebView; read by the retry dialog, its error check and
     * the refresh item.
     */
    private String lastUrl;
	
    public void onBackPressed() {
        super.onBackPressed();
    }
	
    public void onCreate(Bundle savedInstanceState) {
        boolean useJavaScript = true;
		super.onCreate(savedInstanceState);

		if (pageIndex == -1) {
			pageIndex = PageIndexHelper.getPageIndex(this);
		}

        setToolbarTitle(R.string.Website646704_activity_title);

        boolean useDomStorage = true;

        // CookieSyncManager must exist before onPageFinished, onPause and onResume call
        // getInstance on it.
        CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeWebViewClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new UrlWebViewClient());

        webView.getSettings().setJavaScriptEnabled(useJavaScript);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(useDomStorage);

        CookieManager.getInstance().setAcceptCookie(true);

        boolean useFileSchemaCookies = true;

        CookieManager.getInstance().setAcceptFileSchemeCookies(useFileSchemaCookies);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads open in an app registered for the MIME type; with no such app the URL goes to
        // the external browser.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ExternalLauncher.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String url = "";

        Intent intent = getIntent();

        if (intent != null) {
            url = intent.getStringExtra("com.mivorio.dev518376.app501031.NAVIGATION_PAGE");
        }

        if (url != null && !url.equals("")) {
            url = "file:///android_asset/Website646704" + url;
            webView.loadUrl(url);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Website646704_webview_content));
            }
        }
	}

    private boolean resumed;

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // The menu can be created after a page has started loading, so the refresh action view is
        // expanded here to catch up.
        if (loading) {
            updateRefreshIcon();
        }
        return super.onCreateOptionsMenu(menu);
    }
	
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	protected boolean isDetailActivity() {
		return false;
	}

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    // Calls a no-argument WebView method by reflection, ignoring failures.
    private void invokeWebViewMethod(String method) {
        if (webView != null) {
            try {
                // The method is looked up by name, so a missing one is skipped instead of failing.
                java.lang.reflect.Method webViewMethod = WebView.class.getMethod(method);
                webViewMethod.invoke(webView);
            } catch (NoSuchMethodException ex) {
            } catch (IllegalAccessException ex) {
            } catch (InvocationTargetException ex) {
            }
        }
    }

    private GeolocationPermissions.Callback geoCallback = null;

    private String geoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code, or one with no pending geolocation prompt, goes to the
        // superclass.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean granted = true;
        // Grants only when every result is granted; an empty result array, as when the request is
        // interrupted, counts as refused.
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        } else {
            granted = false;
        }
        geoCallback.invoke(geoOrigin, granted, false);
        // Cleared after answering, so a later result for code 1 without a new prompt goes to the
        // superclass.
        geoCallback = null;
        geoOrigin = null;
    }

    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // resumed gates the retry dialog in showRetryDialog.
        resumed = false;
    }

    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (webView != null) {
            // The saved WebView state is restored in onCreate only when the intent names no page.
            webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

    MenuItem refreshItem;

    protected final void updateRefreshIcon() {
        if (refreshItem != null) {
            // An expanded refresh action view marks loading; onPageFinished collapses it.
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    private boolean loading = false;

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Refresh loads the last real page when known, so a blank page shown after an
                    // error is replaced by the page that failed.
                    if (lastUrl != null) {
                        webView.loadUrl(lastUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean geolocationEnabled = false;

    private boolean zoomEnabled = true;

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; the activity handles back only when there is
        // none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
