/*
 * Shows one page zone as a WebView, loading either an external URL or a local HTML package that is
 * served under a fixed https origin through a WebViewAssetLoader. configure() stores the entry in
 * the base class, then addWebView() builds the loader, attaches the clients, applies settings and
 * loads the URL from getUrl(). While the page loads, the WebViewClient passes each request to
 * mAssetLoader. clear() detaches and destroys the WebView, cancels any image decoding and drops
 * the loader, so reuse needs another configure(). For non-interactive zones, touches never reach
 * the page and only feed the gesture detector, which posts tap events on the EventBus.
 */
package com.brisanor.android.cmn.ui.zones;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.webkit.WebViewAssetLoader;
import androidx.webkit.WebViewClientCompat;

import com.brisanor.android.cmn.WebViewActivity;
import com.brisanor.android.cmn.events.PageDoubleTapEvent;
import com.brisanor.android.cmn.events.PageSingleTapEvent;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.models.interactivity.WebViewVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.cmn.utils.AssetHelper;
import com.brisanor.android.cmn.utils.FileUtil;
import com.brisanor.android.cmn.utils.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebZoneView extends ZoneView {
    /**
     * Origin for local content; a request under this host with the prefix below is answered by the
     * asset loader instead of the network.
     */
    private static final String APP_ASSET_WEB_PATH = "https://appassets.androidplatform.net";
    private static final String PUBLICATION_ASSET_REL_PATH = "/publication-html/";
    private static final String INDEX_FILE = "index.html";

    private static final Logger logger = LoggerFactory.getLogger(WebZoneView.class);

    protected WebView mWebView;
    protected ImageView mAlternateImage;
    protected AlternateImageDecodingTask mTask;
    private WebViewAssetLoader mAssetLoader;

    /**
     * Returns null when the entry is not a WebViewVO, but the methods below read its fields
     * directly, so the configured entry must be a WebViewVO.
     */
    protected WebViewVO getWebViewData() {
        if (getData() != null && (getData() instanceof WebViewVO)) {
            return (WebViewVO) getData();
        }
        return null;
    }

    public WebZoneView(Context context) {
        super(context);
    }

    @Override
    public void configure(IEntry entry, FrameVO frameVO) {
        // Must run first: the base call stores the entry that addWebView reads through
        // getWebViewData().
        super.configure(entry, frameVO);
        addWebView();
    }

    @Override
    public void clear() {
        // The base class drops the entry here, so nothing after this line may call
        // getWebViewData().
        super.clear();
        if (mWebView != null) {
            // Detached before destroy so the destroyed view no longer calls back into this zone's
            // client.
            mWebView.setWebViewClient(null);
            removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        if (mTask != null) {
            // Passing true lets a decode already running be interrupted; a cancelled AsyncTask
            // never reaches onPostExecute.
            mTask.cancel(true);
            mTask = null;

        }
        // Request callbacks may still read this field on another thread, so they copy it once
        // before use.
        mAssetLoader = null;

        // The ImageView is kept after removal and reused by setupAlternateImage on the next setup.
        if (mAlternateImage != null) {
            mAlternateImage.setImageBitmap(null);
            removeView(mAlternateImage);
            setOnClickListener(null);
        }
    }

    protected void addWebView() {
        if (mWebView == null) {
            mWebView = new WebView(getContext());
        }

        // With assets, the handler resolves paths from the assets root, so the URL must carry the
        // package path; with storage, the handler is rooted at the package folder, so the URL only
        // needs index.html.
        if (!getWebViewData().external) {
            WebViewAssetLoader.Builder builder = new WebViewAssetLoader.Builder();
            if (FileUtil.isServingFromAssets()) {
                builder.addPathHandler(PUBLICATION_ASSET_REL_PATH, new WebViewAssetLoader.AssetsPathHandler(getContext()));
            } else {
                File publicationAssetsDirectory = new File(getWebViewData().url);
                // Throws IllegalArgumentException out of configure() when the folder is not under
                // the publications directory.
                builder.addPathHandler(PUBLICATION_ASSET_REL_PATH, new PublicationStoragePathHandler(getContext(), publicationAssetsDirectory));
            }
            mAssetLoader = builder.build();
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 keeps the WebView behind the icon and alternate image added later.
        addView(mWebView, 0, params);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // Lets pages open new windows, which are routed to mWebChromeClient.onCreateWindow and
        // handed to an external app.
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Lets page media start without a tap.
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.setInitialScale(100);

        // Interactive zones keep the WebView's own touch handling; the others consume every touch.
        if (!getWebViewData().interactive) {
            mWebView.setOnTouchListener(mWebViewTouchListener);
        }

        String url = getUrl();
        mWebView.loadUrl(url);
        mWebView.requestFocus();
    }

    protected String getUrl() {
        String url = getWebViewData().url;
        if (!getWebViewData().external) {
            // html view
            String indexFilePath = url + "/" + INDEX_FILE;
            Boolean fileExists = FileUtil.fileExists(indexFilePath);
            if (fileExists) {
                if (FileUtil.isServingFromAssets()) {
                    url = APP_ASSET_WEB_PATH + PUBLICATION_ASSET_REL_PATH + indexFilePath;
                } else {
                    url = APP_ASSET_WEB_PATH + PUBLICATION_ASSET_REL_PATH + INDEX_FILE;
                }
            }
        }
        return url;
    }

    /**
     * External zones get a bundled placeholder only while a network is connected, and a tap
     * anywhere on the zone opens the page in WebViewActivity; local zones show the package's
     * alt.png when one exists.
     */
    protected void showAlternateImageIfApplicable() {
        if (getWebViewData().external ) {
            // web view
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                setupAlternateImage();
                mAlternateImage.setImageResource(ResourcesUtil.getResId(getContext(), "webview_alternate_image", ResourcesUtil.Type.DRAWABLE));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInternalBrowser();
                    }
                });
            }

        } else {
            String filePath = getAlternateImagePath();
            if (filePath != null) {
                setupAlternateImage();
                decodeAlternateImageAsync(filePath);
            }
        }
    }

    protected void setupAlternateImage() {
        // Each call adds the view, so it must not still be attached; clear() removes it.
        if (mAlternateImage == null) mAlternateImage = new ImageView(getContext());
        LayoutParams params = new LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The margin is in pixels, not dp.
        params.topMargin = 10;
        addView(mAlternateImage, params);
    }

    protected void decodeAlternateImageAsync(String filePath) {
        // Cancelling the earlier task means only the latest decode can set the image.
        if (mTask != null)
            mTask.cancel(true);
        mTask = new AlternateImageDecodingTask();
        mTask.execute(filePath);
    }

    /**
     * Checks the file system with File, so a package served from assets yields null here; external
     * entries always yield null.
     */
    protected String getAlternateImagePath() {
        String path = getWebViewData().url;
        if (!getWebViewData().external) {
            String image = path + "/alt.png";
            File file = new File(image);
            if (file.exists())
                return file.getAbsolutePath();
        }
        return null;
    }

    protected void openInternalBrowser() {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        // Sends the same URL the zone loads, under the "url" extra.
        intent.putExtra("url", getUrl());
        getContext().startActivity(intent);
    }

    private View.OnTouchListener mWebViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetectorOnTouchEvent(event);
            // Returning true stops the WebView from handling the touch, so the page sees no taps
            // or scrolls.
            return true; // consume the touchevent
        }
    };
    /**
     * Only the asset loader decides interception; URLs outside its origin and prefix get null and
     * load normally.
     */
    private WebViewClient mWebViewClient = new WebViewClientCompat() {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            // Read once: clear() may drop the loader on the main thread meanwhile.
            WebViewAssetLoader assetLoader = mAssetLoader;
            if (assetLoader != null) {
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }

            return null;
        }

        // Older overload that gets the URL as a string, parsed into a Uri for the same loader.
        @SuppressWarnings("deprecation") // for API < 21
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebViewAssetLoader assetLoader = mAssetLoader;
            if (assetLoader != null) {
                return assetLoader.shouldInterceptRequest(Uri.parse(url));
            }

            return null;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error hides the whole WebView and leaves the zone blank.
            view.stopLoading();
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links opened in this window load inside the same WebView.
            return false;//Allow WebView to load url
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        // A new WebView that is never shown is given to the caller; its client sends the first URL
        // it is asked to open to an ACTION_VIEW intent and returns true, so the window itself
        // loads nothing.
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(getContext());

            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(browse);
                    return true;
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            // The new view must be set on the transport before the message is sent, so the WebView
            // that asked for the window receives it.
            resultMsg.sendToTarget();

            return true;
        }
    };

    /**
     * Decodes alt.png on a background thread with the base class sample rate as inSampleSize: 1
     * keeps full size, 2 halves each side.
     */
    private class AlternateImageDecodingTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            if (isCancelled())
                return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = mSampleRate;
            String filePath = params[0];
            if (filePath == null)
                return null;
            Bitmap b = BitmapFactory.decodeFile(filePath, options);
            // A cancel during decoding frees the bitmap at once, since no onPostExecute will
            // receive it.
            if (isCancelled()) {
                if (b != null) {
                    b.recycle();
                }
                return null;
            } else {
                return b;
            }
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            // Runs on the main thread, and only for tasks not cancelled.
            mAlternateImage.setImageBitmap(b);
        }
    }

    @Override
    protected int getNormalIconResources() {
        int id = ResourcesUtil.getResId(getContext(), "swipe_icon", ResourcesUtil.Type.DRAWABLE);
        return id;
    }

    @Override
    protected int getDoubleIconResources() {
        int id = ResourcesUtil.getResId(getContext(), "swipe_icon_double", ResourcesUtil.Type.DRAWABLE);
        return id;
    }

    @Override
    protected void layoutIcon(int width, int height) {
        super.layoutIcon(width, height);
        if (mIconView != null) {
            // The icon is placed so that its bottom-right corner sits at (width, height), the
            // bottom-right corner of the view.
            mIconView.setX(width - mIconSize.x);
            mIconView.setY(height - mIconSize.y);
        }
    }

    @Override
    protected GestureDetector.OnGestureListener instantiateGestureListener() {
        return new WebZoneViewGestureListener();
    }


    /**
     * Each tap event carries this view as its source; a single tap is posted only once the
     * double-tap window has passed, so a double tap does not also post a single tap.
     */
    private class WebZoneViewGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            EventBus.getDefault().post(new PageDoubleTapEvent(e, WebZoneView.this));
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            EventBus.getDefault().post(new PageSingleTapEvent(e, WebZoneView.this));
            return true;
        }

    }

    /**
     * Serves files from one storage folder that must sit under the app's publications directory.
     */
    private static final class PublicationStoragePathHandler implements WebViewAssetLoader.PathHandler {

        private final File mDirectory;

        /**
         * Creates a PathHandler for the given {@code directory}. Any file under this directory can be accessed from the returned
         * PathHandler.
         *
         * @param directory represent a mounted directory to the app internal storage
         * @throws IllegalArgumentException if the given {@code directory} is not under the publications directory
         *                                  or its canonical path can't be resolved
         */
        public PublicationStoragePathHandler(Context context, File directory) {
            try {
                mDirectory = new File(AssetHelper.getCanonicalDirPath(directory));
                // Reads mDirectory, so mDirectory must be assigned before this check.
                if (!isAllowedPublicationStorageDir(context)) {
                    throw new IllegalArgumentException("The given directory \"" + directory
                            + "\" doesn't exist under an allowed app internal storage directory");
                }
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve the canonical path for the given directory: " +
                        directory.getPath(), e);
            }
        }
        private boolean isAllowedPublicationStorageDir(Context context) throws IOException {
            String canonicalPath = AssetHelper.getCanonicalDirPath(mDirectory);
            // A plain prefix test: with publications at "/data/app/pubs", a folder
            // "/data/app/pubs/p1/web" passes.
            return canonicalPath.startsWith(ApplicationManager.getInstance().getPublicationsDirPath());
        }

        @Nullable
        @WorkerThread
        @Override
        public WebResourceResponse handle(@NonNull String path) {
            InputStream stream;
            try {
                File file = AssetHelper.getCanonicalFileIfChild(mDirectory, path);
                if (file != null) {
                    stream = AssetHelper.openFile(file);
                    String mimeType = AssetHelper.guessMimeType(path);

                    // A null encoding leaves the charset to the WebView.
                    return new WebResourceResponse(mimeType, null, stream);
                } else {
                    logger.error(String.format("The requested file: %s is outside the mounted directory: %s", path, mDirectory));
                }
            } catch (IOException e) {
                logger.error("Error opening the requested path: " + path, e);
            }
            return new WebResourceResponse(null, null, null);
        }
    }
}
