/*
 * Drives VideoActivity under Robolectric and checks the player and control views it places in
 * mVideoFrameView. start builds a VideoVO that points at a file path, wraps it in the parcelable
 * extra with a start offset, and runs the activity through setup. tap sends a down/up pair to a
 * view, then advances the main looper so posted UI work runs before the asserts. The tests cover
 * playback with seeking, showing and hiding the controls, the home action, the error alert for an
 * unopenable file, and finishing by pinch.
 */
package com.brisanor.android.cmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brisanor.android.TestSupport;
import com.brisanor.android.cmn.models.interactivity.VideoVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.video.VideoPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every activity started here has autoplay on and a start offset of 1500 under the
     * "CurrentPossition" extra. playsFileSeeksAndTogglesControls relies on that offset when it
     * checks the player's position.
     */
    private VideoActivity start(String src) {
        VideoVO video = new VideoVO(1, 2, 0, "Clip", true, true);
        video.src = src;
        video.autoplay = true;
        video.frameVO = new FrameVO(0, 0, 10, 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("VideoParcelable", new VideoVO.VideoVOParcelable(video))
                .putExtra("CurrentPossition", 1500);
        // setup() runs create, start, postCreate, resume and visible, so the activity's views
        // exist when it returns.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /**
     * The up event is stamped 50 ms after the down at the same point. The 500 ms idle lets delayed
     * main-thread callbacks run before the caller reads visibility.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void playsFileSeeksAndTogglesControls() throws Exception {
        File clip = folder.newFile("clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        VideoActivity activity = start(clip.getAbsolutePath());
        // The test expects child 0 of the frame to be the VideoPlayer and child 1 the controls
        // view. Reordering those children breaks this cast and the lookup below.
        VideoPlayer player = (VideoPlayer) activity.mVideoFrameView.getChildAt(0);
        // The test waits for isPlaying before it reads the position, which must be at or past the
        // 1500 offset passed in start.
        TestSupport.waitUntil(player::isPlaying);
        assertTrue(player.getCurrentPosition() >= 1500);
        assertEquals("Clip", activity.getSupportActionBar().getTitle().toString());

        View controls = activity.mVideoFrameView.getChildAt(1);
        // The first tap must show the controls and the action bar. The second must hide the
        // controls and set exactly the two fullscreen flags on the decor view, so any extra system
        // UI flag fails the equality.
        tap(activity.mVideoFrameView);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        tap(activity.mVideoFrameView);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                activity.getWindow().getDecorView().getSystemUiVisibility());

        // Playback must start again on the same player object after release followed by resume.
        player.release();
        player.resume();
        TestSupport.waitUntil(player::isPlaying);

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableSourceShowsErrorAlert() {
        // The path names a file that is never created. The activity must show an alert with this
        // exact message, and its positive button must finish the activity once the looper runs the
        // click's posted work.
        VideoActivity activity = start(new File(folder.getRoot(), "missing.mp4").getAbsolutePath());
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The video cannot be played.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinchFinishes() throws Exception {
        // This file is left empty; the pinch-in gesture alone must finish the activity.
        File clip = folder.newFile("clip.mp4");
        VideoActivity activity = start(clip.getAbsolutePath());
        TestSupport.pinchIn(activity.mVideoFrameView);
        assertTrue(activity.isFinishing());
    }
}
