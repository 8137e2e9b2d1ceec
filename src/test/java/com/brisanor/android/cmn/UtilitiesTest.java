/*
 * Robolectric tests for several utilities: the coverpage hyperlink parser, ImageSaver's save and
 * load, BitmapDecodingTask's asynchronous decode, and ZoomManager moving a view into its overlay
 * and back. Background results are awaited with TestSupport.waitUntil. The zoom animations are
 * driven by advancing the paused main looper's clock. ZoomView is a minimal IZoom whose only state
 * is the Zoomer the manager assigns.
 */
package com.brisanor.android.cmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.brisanor.android.TestSupport;
import com.brisanor.android.cmn.parsers.schema.CoverpageHyperlinkSchema;
import com.brisanor.android.cmn.parsers.schema.CoverpageHyperlinkSchemaUriParser;
import com.brisanor.android.cmn.ui.ZoomManager;
import com.brisanor.android.cmn.utils.BitmapDecodingTask;
import com.brisanor.android.cmn.utils.ImageSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest {

    @Test
    public void hyperlinkSchemaBundlesSubscriptionPurchase() {
        // Once initialized, a known URL yields a bundle holding the schema type's ordinal and the
        // query id as a string. An unknown path yields null.
        CoverpageHyperlinkSchemaUriParser.initialize();
        Bundle bundle = CoverpageHyperlinkSchemaUriParser.matchAndBundleSchemaByUrl("coverpage://subscriptions/purchase?id=7");
        assertEquals(CoverpageHyperlinkSchema.Type.SUBSCRIPTIONS_PURCHASE.ordinal(),
                bundle.getInt(CoverpageHyperlinkSchemaUriParser.EXTRA_SCHEMA_IDENTIFIER));
        assertEquals("7", bundle.getString(CoverpageHyperlinkSchemaUriParser.EXTRA_SCHEMA_SUBSCRIPTION_ID));
        assertNull(CoverpageHyperlinkSchemaUriParser.matchAndBundleSchemaByUrl("coverpage://unknown/path"));
    }

    @Test
    public void imageSaverSavesAndLoads() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ImageSaver saver = new ImageSaver(RuntimeEnvironment.getApplication()).setFileName("cover.png");
        // After the round trip only the size is checked, 4×3, not the pixels.
        assertTrue(saver.save(bitmap));
        Bitmap loaded = saver.load();
        assertEquals(4, loaded.getWidth());
        assertEquals(3, loaded.getHeight());
    }

    @Test
    public void bitmapDecodingScalesDownAndFailsOnMissingFile() throws Exception {
        File png = File.createTempFile("image", ".png");
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Holds either the decoded bitmap or the exception, whichever listener method the task
        // calls. Any non-null value ends the wait.
        AtomicReference<Object> result = new AtomicReference<>();
        BitmapDecodingTask.BitmapDecodingListener listener = new BitmapDecodingTask.BitmapDecodingListener() {
            @Override
            public void onComplete(Bitmap decoded) {
                result.set(decoded);
            }

            @Override
            public void onError(Exception e) {
                result.set(e);
            }
        };
        // A 100×50 target against a 400×200 source; the test only requires the decoded width to be
        // below 400, not an exact scale.
        new BitmapDecodingTask(listener, new Point(100, 50)).execute(png.getAbsolutePath());
        TestSupport.waitUntil(() -> result.get() != null);
        assertTrue(((Bitmap) result.get()).getWidth() < 400);

        // Reset so the second waitUntil waits for the result of the missing-file decode.
        result.set(null);
        new BitmapDecodingTask(listener, new Point(100, 50)).execute(png.getAbsolutePath() + ".missing");
        TestSupport.waitUntil(() -> result.get() != null);
        assertTrue(result.get() instanceof Exception);
    }

    @Test
    public void zoomManagerMovesViewInAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout parent = new FrameLayout(activity);
        ZoomManager manager = new ZoomManager(activity);
        ZoomView zoomView = new ZoomView(activity);
        // A plain view at index 0 puts the zoom view at index 1, the position checked after
        // zooming out.
        parent.addView(new View(activity));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, 50, Gravity.RIGHT);
        params.topMargin = 10;
        parent.addView(zoomView, params);
        root.addView(parent);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Worked numbers: the overlay begins 40 px down and the zoom view 10 px down, so in
        // overlay coordinates the start top is 10 − 40 = −30.
        overlayParams.topMargin = 40;
        root.addView(manager, overlayParams);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        manager.zoomIn(zoomView);
        // The zoom starts where the view stands, in the overlay's coordinates.
        assertEquals(-30, zoomView.getZoomer().startBounds.top);
        // Two seconds of looper time let the zoom-in animation finish, after which the view's
        // parent is the manager itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(manager.isZoomed());
        assertEquals(manager, zoomView.getParent());

        // A second zoom-out while the first runs.
        manager.zoomOut(zoomView);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // After both zoom-outs, the view is back in its parent at index 1, with its gravity and 10
        // px top margin as before.
        manager.zoomOut(zoomView);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(manager.isZoomed());
        assertEquals(parent, zoomView.getParent());
        assertEquals(1, parent.indexOfChild(zoomView));
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).gravity);
        assertEquals(10, ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).topMargin);

        // clear() during a zoom-in puts the view back and stops the animation.
        manager.zoomIn(zoomView);
        manager.clear();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(parent, zoomView.getParent());
        // The 50-pixel width shows the view got its original layout params back, not the
        // overlay's.
        assertEquals(50, zoomView.getLayoutParams().width);
    }

    /**
     * A minimal IZoom that only keeps the Zoomer, so the test can read its startBounds. Every
     * other callback does nothing, and getToucDelegate returns null.
     */
    static class ZoomView extends View implements ZoomManager.IZoom {
        private ZoomManager.Zoomer zoomer;

        ZoomView(Activity activity) {
            super(activity);
        }

        @Override
        public void setZoomer(ZoomManager.Zoomer zoomer) {
            this.zoomer = zoomer;
        }

        @Override
        public ZoomManager.Zoomer getZoomer() {
            return zoomer;
        }

        @Override
        public void onZoomProgress(int zoomType, float progress) {
        }

        @Override
        public void onZoomStart(int zoomType) {
        }

        @Override
        public void onZoomEnd(int zoomType) {
        }

        @Override
        public View getToucDelegate() {
            return null;
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }
    }
}
