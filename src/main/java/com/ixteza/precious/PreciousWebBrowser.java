/*
 * Hosts a single WebView shown over the app's RelativeLayout, driven by static calls that mostly
 * post work to the main thread. openWebUrl or openWebHtml posts a runnable that builds a
 * WebFragment, creates the WebView through onCreate and commits the fragment, while onDestroy
 * tears the view and its buttons down again. The placement rect flows from openViewRect or
 * UpdateRect into a runnable that stores a ScreenLayout, adds the view once and sets its margins
 * in layoutWebView; expandView and contractView switch between that rect and the full screen. All
 * state is static and shared, so button and rect requests made before a fragment exists are held
 * as pending runnables, and the lock guards only what UpdateRect compares. Overlay image buttons
 * sit on the same layout and report clicks through a native callback.
 */
package com.ixteza.precious;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixteza.precious.PreciousLog.LoggingLevel;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

public class PreciousWebBrowser  {
    static String TAG = "PreciousWebBrowser";

    /**
     * Handler on the main looper: every runnable posted here touches views, so it runs on the UI
     * thread whichever thread made the call.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The one live WebView. It is set by onCreate and cleared by onDestroy, and the posted
     * runnables check it for null because they may run after it is gone.
     */
    static WebView webView = null;
    static PreciousUiActivity activity;
    /**
     * Whether webView is already a child of the activity layout. Reset by onCreate and onDestroy
     * so that addWebViewToLayout adds each new view once.
     */
    static boolean viewAdded = false;


    /**
     * Button runnables queued by addButton while no fragment exists; the list is created on first
     * use.
     */
    static Vector<Runnable> pendingRunnables;
    /**
     * Buttons currently placed on the layout. Each onCreate starts a new list, AddButtonRunnable
     * appends to it, and LayoutView, closeWeb and onDestroy walk it.
     */
    static Vector<CustomImageButton> buttons;
    /**
     * Last rect that UpdateRect built, kept so the next call can compare against its edges;
     * guarded by lock.
     */
    static PositionAndSizeRunnable positionAndSizeRunnable;
    /**
     * Rect requested by openViewRect before a fragment existed; onCreate runs it once the view is
     * built.
     */
    static OpenViewRectRunnable pendingOpenViewRect;

    /**
     * Rect applied by layoutWebView while not expanded. One of the rect runnables must have set it
     * before a contracted layout is done.
     */
    static ScreenLayout screenLayout;
    /**
     * True while the view fills the screen: layoutWebView then uses zero margins, and buttons
     * switch by visibilityType.
     */
    static boolean expanded = false;
    /**
     * Orientation setting returned when expandView switched to ANY, restored on contract or
     * destroy.
     */
    private static String savedOrientation;

    /**
     * These two options are read only when onCreate builds a view, so changing them affects the
     * next page opened, not the current one.
     */
    private static boolean transparentBackground = false;
    private static boolean disableScrollingAndZooming = false;

    /**
     * Checked by the open runnables when picking the WebViewClient passed to onCreate.
     */
    static boolean ignoreSSLErrors = false;
    public static void setTransparentBackground(boolean transparentBackground) {
        PreciousWebBrowser.transparentBackground = transparentBackground;
    }
    public static void setDisableScrollingAndZooming(boolean disableScrollingAndZooming) {
        PreciousWebBrowser.disableScrollingAndZooming = disableScrollingAndZooming;
    }
    public static void setIgnoreSSLErrors(boolean ignoreSSLErrors) {
        PreciousWebBrowser.ignoreSSLErrors = ignoreSSLErrors;
    }

    /**
     * Display size seen by the previous UpdateRect; a change in width or height forces a repost
     * even when the rect itself is unchanged.
     */
    private static DisplayMetrics lastMetrics = null;
    /**
     * Guards positionAndSizeRunnable and lastMetrics, which UpdateRect reads and writes from
     * whichever thread calls it while onDestroy clears the runnable.
     */
    static Object lock = new Object();

    /**
     * Fragment of the open page. Non-null means getIsOpen reports true and addButton and
     * openViewRect post at once instead of queueing.
     */
    static WebFragment fragment;


    /**
     * Lays the view out again with the new display metrics so the margins follow the new content
     * size.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        LayoutView();
    }

    /**
     * Reapplies the web view layout, then sets each button's visibility from its visibilityType
     * and the expanded flag. It expects activity and buttons to be set already, which onCreate
     * does.
     */
    public static void LayoutView(){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        layoutWebView(metrics);
        // Also handle the buttons.
        for (CustomImageButton aButton : buttons) {
            if (aButton.visibilityType == 2) {
                // hidden while expanded
                if (expanded == true) {
                    aButton.setVisibility(View.INVISIBLE);
                } else {
                    aButton.setVisibility(View.VISIBLE);
                }
            } else if (aButton.visibilityType == 1) {
                // hidden while not expanded
                if (expanded == false) {
                    aButton.setVisibility(View.INVISIBLE);
                } else {
                    aButton.setVisibility(View.VISIBLE);
                }
            } else {
                aButton.setVisibility(View.VISIBLE);
            }
        }

    }
    public static void UpdateRect(int x, int y, int width, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        boolean shouldSetPositionAndLayout = false;
        synchronized (lock) {
            // Has the rect changed?
            if (positionAndSizeRunnable != null && lastMetrics != null) {
                // Example: a first call with (10, 20, 300, 400) stores right 310 and bottom 420;
                // repeating it at the same display size posts nothing, while width 301 gives right
                // 311 and reposts.
                boolean rectChanged = x != positionAndSizeRunnable.mLeft ||
                                      x + width != positionAndSizeRunnable.mRight ||
                                      y != positionAndSizeRunnable.mTop ||
                                      y + height != positionAndSizeRunnable.mBottom;
                boolean metricsChanged = lastMetrics.widthPixels != metrics.widthPixels ||
                                         lastMetrics.heightPixels != metrics.heightPixels;
                shouldSetPositionAndLayout = rectChanged || metricsChanged;
            }
            // Recorded before the decision, so the next call compares against this display size
            // even when nothing is posted now.
            lastMetrics = metrics;
            // The first call, and the first after onDestroy, always builds and stores a runnable.
            // Later calls repost only when the rect or display size changed. If activity is null,
            // the runnable is stored but not posted, so a repeat of the same rect afterwards will
            // not post it.
            if ((positionAndSizeRunnable == null) || (shouldSetPositionAndLayout)) {
                positionAndSizeRunnable = new PositionAndSizeRunnable(x, y, x + width, y + height);
                if (activity != null) {
                    handler.post(positionAndSizeRunnable);
                }
            }
        }
    }
    /**
     * Key hook for the activity: only the back key is consumed, and only while the web view is
     * visible.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        PreciousLog.d(TAG, LoggingLevel.INFO,"onKeyDown " + keyCode);
        return handleBackKey(keyCode);
    }
    // Return true if we handled the key.
    private static boolean handleBackKey(int keyCode) {
        if (webView != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.getVisibility() == View.VISIBLE) {
                // Closing is left to native code; the view is not hidden or removed here.
                PreciousWebBrowser.nativeWebClosed();
                return true;
            }
        }
        return false;
    }
    /**
     * Cleared by each openWebUrl, set through setDidAuthoriseSocialLogin and reported by
     * hasPressedAuthenticateButton.
     */
    private static boolean didAuthoriseSocialLogin = false;
    public static boolean hasPressedAuthenticateButton() {
        return didAuthoriseSocialLogin;
    }
    public static void setDidAuthoriseSocialLogin(boolean authorised) {
        didAuthoriseSocialLogin = authorised;
    }

    /**
     * Builds the WebView for a new page, applies the static options, starts loading the fragment's
     * URL or HTML and returns the view for the fragment to host. The view is not put in the layout
     * here; that waits for a rect runnable, or for a pending openViewRect run at the end.
     */
    public static WebView onCreate(PreciousUiActivity act, WebViewClient client, WebFragment theFragment) {
        PreciousLog.d(TAG, LoggingLevel.INFO,"PreciousWebBrowser.onCreate");

        activity = act;
        fragment = theFragment;

        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(client);

        viewAdded = false;

        // Initial scale 1 starts the page fully zoomed out, and turning the zoom controls off here
        // overrides the setting made above.
        if (disableScrollingAndZooming) {
            webView.setInitialScale(1);
            webView.setVerticalScrollbarOverlay(false);
            // disable the built-in zoom controls.
            webView.getSettings().setBuiltInZoomControls(false);
        }

        if (transparentBackground) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            webView.setBackgroundColor(Color.WHITE);
        }
        // Starts an empty button list for this page, so AddButtonRunnable can only append after
        // onCreate has run.
        buttons = new Vector<>();
        // Load the mURL or data.
        String theURL = fragment.getURL();
        if (theURL != null) {
            if (!theURL.isEmpty()) {
                // Tested in order: a .pdf URL goes through an embedded online viewer, then local
                // asset paths, then plain URLs, and a URL ending in blank loads nothing. For
                // example docs/help.pdf is viewed remotely even when isLocalFile is true.
                if (theURL.endsWith(".pdf")) {
                    webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + theURL);
                } else if (fragment.isLocalFile()) {
                    PreciousLog.d(TAG, LoggingLevel.INFO,"mWebView.loadUrl AS LOCAL ASSET:" + theURL);
                    webView.loadUrl("file:///android_asset/" + theURL);
                } else {
                    if (!theURL.endsWith("blank")) {
                        PreciousLog.d(TAG, LoggingLevel.INFO,"mWebView.loadUrl:" + theURL);
                        webView.loadUrl(theURL);
                    }
                }
            }
        }
        // HTML is loaded after the URL, so if both are non-empty the HTML load is issued last.
        // openWebUrl passes empty HTML and openWebHtml an empty URL, so each uses only one branch.
        String theHTML = fragment.getHTML();
        if (theHTML != null) {
            if (!theHTML.isEmpty()) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadDataWithBaseURL(null, theHTML, "text/html", "utf-8", null);
                PreciousLog.d(TAG, LoggingLevel.INFO,"mWebView.loadDataWithBaseURL:" + theHTML);
            }
        }

        // Runs the rect queued by openViewRect synchronously now that webView exists, so the view
        // is added and laid out at once; cleared so it runs only once.
        if (pendingOpenViewRect != null) {
            pendingOpenViewRect.run();
            pendingOpenViewRect = null;
        }

        return webView;
    }
    /**
     * Undoes onCreate: restores the orientation if still expanded, resets the rect state, removes
     * the view and buttons from the layout and drops the static references so getIsOpen turns
     * false.
     */
    public static void onDestroy() {
        PreciousLog.d(TAG, LoggingLevel.INFO,"onDestroy");
        if (savedOrientation != null) {
            if (expanded == true) {
                PreciousJNI.GetMainActivity().setOrientationsSupported(savedOrientation);
            }
        }
        // The next page starts contracted, and its first UpdateRect is posted whatever rect this
        // page had.
        expanded = false;
        synchronized (lock) {
            positionAndSizeRunnable = null;
        }
        // Views are taken out of the layout rather than hidden, and viewAdded is reset so the next
        // page's view is added afresh.
        RelativeLayout layout = activity.getLayout();
        layout.removeView(webView);
        for (CustomImageButton aButton : buttons) {
            layout.removeView(aButton);
        }
        viewAdded = false;
        if (webView != null) {
            webView = null;
        }
        fragment = null;
    }

    /**
     * Pauses the WebView through reflection; each reflection failure is only logged, and the view
     * is then left running.
     */
    public static void onPause() {
        PreciousLog.d(TAG, LoggingLevel.INFO,"onPause Web Browser");
        if (PreciousWebBrowser.webView != null) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(PreciousWebBrowser.webView, (Object[]) null);

            } catch (ClassNotFoundException e) {
                PreciousLog.d(TAG, LoggingLevel.ERROR,"onPause Web Browser " + e);
            } catch (NoSuchMethodException e) {
                PreciousLog.d(TAG, LoggingLevel.ERROR,"onPause Web Browser " + e);
            } catch (InvocationTargetException e) {
                PreciousLog.d(TAG, LoggingLevel.ERROR,"onPause Web Browser " + e);
            } catch (IllegalAccessException e) {
                PreciousLog.d(TAG, LoggingLevel.ERROR,"onPause Web Browser " + e);
            }
        }
    }


    public static native void nativeWebClosed();
    public static native void nativeWebButtonCallback(int buttonId);

    /**
     * The view and fragment work is posted to the main thread, but the social login flag is
     * cleared at once on the caller's thread.
     */
    public static void openWebUrl(final String inURL, final boolean showToolbar, final float inButtonScale) {
    PreciousLog.d(TAG, LoggingLevel.INFO,"openWebUrl");
    // Reset the flag stating that the social login has not been authorised yet.
    didAuthoriseSocialLogin = false;

    class OpenWebURLRunnable implements Runnable {
        private String url;
        private boolean showToolbar;
        private float buttonScale;

        /**
         * One exact URL string is replaced with a fixed value; any other URL, even one differing
         * only by a trailing slash, is kept as given.
         */
        OpenWebURLRunnable(String url, boolean showToolbar, float buttonScale) {
            // Replace this placeholder URL.
            if (url.equals("http://www.google.com") ) {
                PreciousLog.d(TAG, LoggingLevel.INFO,"MOD:url was " + url);
                this.url = "about::blank";
            } else {
                PreciousLog.d(TAG, LoggingLevel.INFO,"url was " + url);
                this.url = url;
            }
            this.showToolbar  = showToolbar;
            this.buttonScale = buttonScale;
        }

        public void run() {
            PreciousLog.d(TAG, LoggingLevel.INFO,"openWebUrl.run:" + url + ":" + showToolbar);
            // The fragment gets empty HTML, so onCreate loads only the URL. onCreate runs before
            // the commit so the fragment already holds its view.
            WebFragment fragment = new WebFragment(url, "", showToolbar, buttonScale);
            if (ignoreSSLErrors) {
                fragment.setView(PreciousWebBrowser.onCreate(PreciousJNI.GetMainActivity(), new PreciousWebViewClient(), fragment));
            } else {
                fragment.setView(PreciousWebBrowser.onCreate(PreciousJNI.GetMainActivity(), new PreciousWebViewClient(), fragment));
            }
            FragmentManager fragmentManager = PreciousJNI.GetMainActivity().getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Container id 0 with addToBackStack(null) puts the transaction on the back stack, so
            // popping it reverses the add.
            fragmentTransaction.add(0, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    handler.post(new OpenWebURLRunnable(inURL, showToolbar, inButtonScale));

    }


    /**
     * Same flow as openWebUrl but for inline HTML: no toolbar, no URL filtering, and the client
     * depends on ignoreSSLErrors.
     */
    public static void openWebHtml(final String html, final float inButtonScale) {
        PreciousLog.d(TAG, LoggingLevel.INFO,"openWebHtml");

            class OpenWebHTMLRunnable implements Runnable {
                private String html;
                private float buttonScale;

                OpenWebHTMLRunnable(String html, float buttonScale) {
                    this.html = html;
                    this.buttonScale = buttonScale;
                }

                @Override
                public void run() {
                    PreciousLog.d(TAG, LoggingLevel.INFO,"openWebHtml.run");

                    // The empty URL makes onCreate skip every URL branch and load only this HTML.
                    WebFragment fragment = new WebFragment("", html, false, buttonScale);
                    if (ignoreSSLErrors) {
                        fragment.setView(PreciousWebBrowser.onCreate(PreciousJNI.GetMainActivity(), new PreciousWebViewClient(), fragment));
                    } else {
                        fragment.setView(PreciousWebBrowser.onCreate(PreciousJNI.GetMainActivity(), new WebViewClient(), fragment));
                    }
                    FragmentManager fragmentManager = PreciousJNI.GetMainActivity().getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(0, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
            handler.post(new OpenWebHTMLRunnable(html, inButtonScale));
    }

    /**
     * Hides and pauses the view and its buttons on the main thread without destroying anything;
     * does nothing when no page is open.
     */
    public static void closeWeb() {

        PreciousLog.d(TAG, LoggingLevel.INFO,"closeWeb");
        if (fragment == null || webView == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.INVISIBLE);
                webView.onPause();
                for (CustomImageButton aButton : buttons) {
                    PreciousLog.d(TAG, LoggingLevel.INFO,"hiding button " + aButton);
                    aButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Stays true after closeWeb, since only onDestroy clears fragment.
     */
    public static boolean getIsOpen() {
        PreciousLog.d(TAG, LoggingLevel.INFO,"getIsOpen");
        boolean retVal;
        // If we have a fragment we can consider this open.
        if (fragment == null) {
            retVal = false;
        } else {
            retVal = true;
        }
        return retVal;
    }
    /**
     * Shares the back-key path: with the view visible it calls nativeWebClosed; it does not call
     * goBack on the view.
     */
    public static void navPageBackward() {
        handleBackKey(KeyEvent.KEYCODE_BACK);
    }
    /**
     * Posted so goForward runs on the UI thread; it does nothing if the view is gone by then.
     */
    public static void navPageForward() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.goForward();
                }
            }
        });
    }
    /**
     * Restores the saved orientation only when leaving the expanded state, then lays out with the
     * stored rect. It runs on the calling thread and needs activity and screenLayout to be set.
     */
    public static void contractView() {
        if (expanded == true && savedOrientation != null) {
            PreciousJNI.GetMainActivity().setOrientationsSupported(savedOrientation);
        }
        expanded = false;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        layoutWebView(metrics);
    }

    /**
     * Only the first expand records the previous orientation; a second call would otherwise save
     * ANY and lose it. Margins then become zero so the view fills the display.
     */
    public static void expandView() {
        if (expanded == false) {
            savedOrientation = PreciousJNI.GetMainActivity().setOrientationsSupported("ANY");
        }
        expanded = true;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        layoutWebView(metrics);
    }

    /**
     * Posts the button at once if a page is open, otherwise queues it in pendingRunnables.
     */
    public static void addButton(String asset, int x, int y, float scale, int visibilityType, final int buttonId) {
        PreciousLog.d(TAG, LoggingLevel.INFO,"addButton " + asset);
        AddButtonRunnable runnable = new AddButtonRunnable(asset, x, y, scale, visibilityType, buttonId);
        if (fragment != null) {
            handler.post(runnable);
        } else {
            if (pendingRunnables == null) {
                pendingRunnables = new Vector<>();
            }
            pendingRunnables.add(runnable);
        }
    }

    /**
     * Only one rect can wait: while one waits for onCreate, later calls are ignored. With a
     * fragment present the rect is posted and the slot cleared, so every such call posts.
     */
    public static void openViewRect(int x, int y, final int width, final int height) {
        if (pendingOpenViewRect == null) {
            pendingOpenViewRect = new OpenViewRectRunnable(x, y, width, height);
            if (fragment != null) {
                handler.post(pendingOpenViewRect);
                pendingOpenViewRect = null;
            }
        }
    }

    // This is used to add new URL pages to the web view when an existing one has been opened.
    public static void updateWebView(WebViewClient client, final String inURL, final boolean isLocalFile) {
        PreciousLog.d(TAG, LoggingLevel.INFO,"updateWebView");

        // Reuses the current view on the caller's thread: clears remembered SSL decisions, swaps
        // the client when one is given and loads the URL by the same pdf, asset and plain rules as
        // onCreate, except that URLs ending in blank are loaded too.
        if (PreciousWebBrowser.webView != null) {
            PreciousWebBrowser.webView.clearSslPreferences();
            if (client != null) {
                webView.setWebViewClient(client);
            }
            if (inURL != null) {
                if (inURL.endsWith(".pdf")) {
                    webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + inURL);
                } else if (isLocalFile) {
                    PreciousLog.d( TAG,LoggingLevel.INFO,"mWebView.loadUrl AS LOCAL ASSET:" + inURL);
                    PreciousWebBrowser.webView.loadUrl("file:///android_asset/" + inURL);
                } else {
                    PreciousLog.d(TAG, LoggingLevel.INFO,"mWebView.loadUrl:" + inURL);
                    PreciousWebBrowser.webView.loadUrl(inURL);
                }
            }
        } else {
            PreciousLog.d(TAG, LoggingLevel.ERROR,"updateWebView: there's no WebActivity been spawned, didn't you create one via webViewScene?");
        }
    }

    /**
     * ImageButton that carries visibilityType, which LayoutView reads: 1 shows only while
     * expanded, 2 only while contracted, and any other value always.
     */
    @SuppressLint("AppCompatCustomView")
    static class CustomImageButton extends ImageButton {
        public int visibilityType;

        public CustomImageButton(Context context) {
            super(context);
        }

        public CustomImageButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }

    /**
     * Rect in edge form, posted by UpdateRect; its fields are also what UpdateRect compares
     * against. The constructor takes left, top, right, bottom. Running it replaces screenLayout,
     * adds the view on first use and lays it out.
     */
    static class PositionAndSizeRunnable implements Runnable {
        final int mLeft;
        final int mRight;
        final int mTop;
        final int mBottom;
        PositionAndSizeRunnable(int left, int top, int right, int bottom) {
            mLeft = left;
            mRight = right;
            mTop = top;
            mBottom = bottom;
        }
        public void run() {
            // The runnable may run after onDestroy, when there is no view left to place.
            if (webView == null) {
                return;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenLayout = new ScreenLayout(mLeft, mTop, mRight, mBottom);
            addWebViewToLayout(metrics);
            layoutWebView(metrics);
        }
    }

    // Stores the rect that we want to display the webview in.
    static class ScreenLayout
    {
        int mLeft;
        int mRight;
        int mTop;
        int mBottom;
        /**
         * Edges are absolute positions; layoutWebView turns right and bottom into margins measured
         * from the content view's far sides.
         */
        ScreenLayout(int left, int top, int right, int bottom) {
            mLeft = left;
            mRight = right;
            mTop = top;
            mBottom = bottom;
        }
    }

    /**
     * Converts an x, y, width, height rect into edges, so (50, 80, 200, 100) gives right 250 and
     * bottom 180, then places the view as PositionAndSizeRunnable does.
     */
    static class OpenViewRectRunnable implements Runnable {
        final int posX;
        final int posY;
        final int width;
        final int height;
        OpenViewRectRunnable(int x, int y, int newWidth, int newHeight) {
            posX = x;
            posY = y;
            width = newWidth;
            height = newHeight;
        }
        public void run() {
            if (webView == null) {
                return;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int right = posX + width;
            int bottom = posY + height;

            screenLayout = new ScreenLayout(posX, posY, right, bottom);
            addWebViewToLayout(metrics);
            layoutWebView(metrics);
        }
    }

    // Adds the web view to the activity's layout the first time it is shown.
    private static void addWebViewToLayout(DisplayMetrics metrics) {
        // First placement uses full display size with no margins; layoutWebView then turns these
        // params into the requested rect.
        if (!viewAdded) {
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(metrics.widthPixels, metrics.heightPixels);
            marginParams.setMargins(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
            activity.getLayout().addView(webView, layoutParams);
            viewAdded = true;
            layoutWebView(metrics);
        }
    }

    // Applies the stored screen layout to the web view's margins.
    static void layoutWebView(DisplayMetrics metrics) {
        // Width and height stay at the full display size; the view is shaped only through its
        // margins.
        if (webView !=null) {
            // Set the size of the web view.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();

            View contentView = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);

            int x, y, right, bottom;
            x = 0;
            y = 0;
            right = 0;
            bottom = 0;
            // Try and limit the size of our webview to the content/safe zone of the display.
            if (expanded == false) {
                // Example: content 1080 by 1920 with rect left 100, top 200, right 600, bottom 500
                // gives margins 100, 200, 480 and 1420.
                x = screenLayout.mLeft;
                y = screenLayout.mTop;
                // The content view's size is used when it can be found, with the display metrics
                // as the fallback.
                if (contentView != null) {
                    right = contentView.getWidth() - screenLayout.mRight;
                    bottom = contentView.getHeight() - screenLayout.mBottom;
                } else {
                    right = metrics.widthPixels - screenLayout.mRight;
                    bottom = metrics.heightPixels - screenLayout.mBottom;
                }
            }

            // While expanded all four margins stay zero, so the view covers the whole display.
            layoutParams.width = metrics.widthPixels;
            layoutParams.height = metrics.heightPixels;
            layoutParams.setMargins(x, y, right, bottom);
            webView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Creates one overlay button on the UI thread. Any failure, such as a missing asset, is logged
     * and the button is not added.
     */
    static class AddButtonRunnable implements Runnable {
        private String assetPath;
        private final int posX;
        private final int posY;
        private float scale;
        private int visibilityType;
        int buttonId;

        AddButtonRunnable(String asset, int x, int y, float newScale, int visibility, int buttonId) {
            assetPath = asset;
            posX = x;
            posY = y;
            scale = newScale;
            visibilityType = visibility;
            this.buttonId = buttonId;
        }

        public void run() {
            PreciousLog.d(TAG, LoggingLevel.INFO,"AddButtonRunnable.run with " + assetPath);
            PreciousLog.d(TAG, LoggingLevel.INFO,"x: " + posX + " y:" + posY + " scale:" + scale);
            try {
                CustomImageButton aButton = new CustomImageButton(activity);
                aButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Reports the id given to addButton to native code.
                        PreciousWebBrowser.nativeWebButtonCallback(buttonId);
                    }
                });

                // Load the button image from the assets and apply the scale to it.
                float zoomFactor = fragment.getButtonScale();
                // The zoom comes from the open fragment's button scale, not from this runnable's
                // scale field, so fragment must be non-null when this runs.
                InputStream istr = activity.getAssets().open(assetPath);
                Bitmap bitmap = BitmapFactory.decodeStream(istr);
                istr.close();
                // Scaled sizes are truncated: a 45 px wide image at zoom 1.5 becomes 67 px.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*zoomFactor), (int)(bitmap.getHeight()*zoomFactor), false);
                aButton.setImageBitmap(resizedBitmap);

                // Force the background colour here.
                aButton.setBackgroundColor(Color.TRANSPARENT);

                DisplayMetrics metrics = new DisplayMetrics();
                PreciousUiActivity.getMetrics(metrics);

                webView.getLayoutParams();
                ViewGroup.MarginLayoutParams marginParams  = new ViewGroup.MarginLayoutParams(metrics.widthPixels, metrics.heightPixels);
                // posX and posY are scaled and treated as the button's centre. Example: posX 100
                // at zoom 2 with a scaled width of 80 gives left 200 - 40 = 160.
                int left = (int) (posX*zoomFactor - (float)resizedBitmap.getWidth() *0.5f);
                int top = (int) (posY*zoomFactor - (float)resizedBitmap.getHeight()*0.5f);

                PreciousLog.d(TAG, LoggingLevel.INFO,">>> x: " + left + " y:" + top + " scale:" + zoomFactor + " height " + resizedBitmap.getHeight() + " Width " + resizedBitmap.getWidth());

                // Right and bottom margins take up the rest of the display, so on a 1080 px wide
                // display that button gets right 1080 - 160 - 80 = 840.
                int right = metrics.widthPixels - left - resizedBitmap.getWidth();
                int bottom = metrics.heightPixels - top - resizedBitmap.getHeight();

                PreciousLog.d(TAG, LoggingLevel.INFO,">>> mScale: " + scale + " x: " + left + " y:" + top + " scale:" + zoomFactor + " height " + resizedBitmap.getHeight() + " Width " + resizedBitmap.getWidth());
                marginParams.setMargins(left, top, right, bottom);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);

                activity.getLayout().addView(aButton, layoutParams);

                // Stored before the button joins the list so the next LayoutView applies the right
                // visibility; until then the button stays visible.
                aButton.visibilityType = visibilityType;
                buttons.add(aButton);
            } catch (Exception e)
            {
                PreciousLog.d(TAG, LoggingLevel.ERROR,"AddButtonRunnable Error: " + e);
                e.printStackTrace();
            }
        }
    }
}
