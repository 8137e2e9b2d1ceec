/*
 * Robolectric tests for the full-screen gallery and image-sequence activities, started by intents
 * that carry parcelable value objects. The images are 8×8 PNG files of distinct solid colours in a
 * temporary folder, so which image is shown can be read from one pixel. Touch helpers dispatch
 * synthetic down, move and up events. tap also advances the paused main looper, so delayed
 * reactions run before the assertions.
 */
package com.brisanor.android.cmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.brisanor.android.TestSupport;
import com.brisanor.android.cmn.models.interactivity.GalleryVO;
import com.brisanor.android.cmn.models.interactivity.ImageSequenceVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ImageVO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenImagesTest {

    /**
     * images(count) gives image i the colour COLORS[i], so count can be at most four.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ArrayList<ImageVO> images(int count) throws Exception {
        ArrayList<ImageVO> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(folder.getRoot(), "image" + i + ".png");
            // shownColor samples the centre pixel (4, 4) of these 8×8 bitmaps.
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(new ImageVO(file.getAbsolutePath(), 8, 8, null, null));
        }
        return images;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advancing 500 ms of looper time lets callbacks that the tap posts with a delay run
        // before the action bar is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // The move goes straight to toX, so the whole distance arrives in a single event before
        // the up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void galleryPagesThroughImages() throws Exception {
        GalleryVO gallery = new GalleryVO(1, 2, 0, "Photos", true, true);
        gallery.frameVO = new FrameVO(0, 0, 100, 100);
        gallery.images = images(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("GalleryParcelable", new GalleryVO.GalleryParcelable(gallery));
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        // The test relies on this structure: the content view's first child is the zone, and the
        // zone's first child is the pager.
        ViewGroup zone = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pager = (ViewPager) zone.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Photos", activity.getSupportActionBar().getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Each tap toggles the action bar: the first hides it and the second shows it again.
        tap(pager.getChildAt(0));
        assertFalse(activity.getSupportActionBar().isShowing());
        tap(pager.getChildAt(0));
        assertTrue(activity.getSupportActionBar().isShowing());

        // The page change animates, so a second of looper time lets it settle before index 1 is
        // checked.
        pager.arrowScroll(View.FOCUS_RIGHT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());

        // Selecting home, shown as up above, finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryWithoutExtraStaysEmpty() {
        // Without the parcelable extra, the activity neither finishes nor adds any content view.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    private ImageSequenceActivity sequence(boolean continuous) throws Exception {
        ImageSequenceVO sequence = new ImageSequenceVO(1, 2, 0, "Turn", true, true);
        sequence.frameVO = new FrameVO(0, 0, 100, 100);
        sequence.images = images(4);
        // The sequence starts on image 2, which is blue. The continuous flag decides, as the drag
        // test shows, whether stepping past the last image wraps to the first.
        sequence.initialIndex = 2;
        sequence.direction = "horizontal";
        sequence.continuous = continuous;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSequenceActivity.class)
                .putExtra("imageSequenceParcelable", new ImageSequenceVO.ImageSequenceVOParcelable(sequence));
        return Robolectric.buildActivity(ImageSequenceActivity.class, intent).setup().visible().get();
    }

    private static View zone(ImageSequenceActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static int shownColor(ImageSequenceActivity activity) {
        ImageView image = (ImageView) ((ViewGroup) zone(activity)).getChildAt(0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(4, 4);
    }

    @Test
    public void imageSequenceStepsWithDrags() throws Exception {
        ImageSequenceActivity activity = sequence(true);
        assertEquals(Color.BLACK, ((ColorDrawable) zone(activity).getBackground()).getColor());
        assertEquals(COLORS[2], shownColor(activity));
        View zone = zone(activity);
        // step is 40 dp in pixels; at density 1 it is 40 px. A leftward drag of one step advances
        // one image: 2→3, then 3→0 when continuous. Without continuity, a three-step drag from 2
        // stops at the last image, 3.
        float step = 40 * activity.getResources().getDisplayMetrics().density;
        drag(zone, 200, 200 - step);
        assertEquals(COLORS[3], shownColor(activity));
        drag(zone, 200, 200 - step);
        assertEquals(COLORS[0], shownColor(activity));

        ImageSequenceActivity stopping = sequence(false);
        drag(zone(stopping), 200, 200 - 3 * step);
        assertEquals(COLORS[3], shownColor(stopping));
    }

    @Test
    public void imageSequencePinchFinishes() throws Exception {
        ImageSequenceActivity activity = sequence(false);
        View zone = zone(activity);
        // A pinch that narrows the fingers' span is enough to finish the sequence activity.
        TestSupport.pinchIn(zone);
        assertTrue(activity.isFinishing());
    }
}
