package com.brisanor.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.SplashScreenActivity;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.network.CoverpageNetworkRequest;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric (its host) against the content-server stand-in,
 * launches the splash screen, lets the sync finish, prints what the library lists and saves a
 * screenshot to target/library.png. Left out of the normal test run; README's start command
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/contentserver/data/content.json"),
                new File("stubs/contentserver/data/files"), "library-app-key");
        // Port 0 lets the system pick a free port; the base URL is read only after start.
        server.start(0);
        // Set before the splash screen exists, so its sync requests reach the local server.
        CoverpageNetworkRequest.BASE_URL = server.getBaseUrl();
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).create().start();
        SplashScreenActivity splash = controller.get();
        // The splash screen holds back its drawing until it finishes, so it is not made visible.
        TestSupport.waitUntil(splash::isFinishing);
        // The splash has finished, so it is torn down before the library opens.
        controller.stop().destroy();
        // Robolectric records the activity the splash launched instead of starting it; it is
        // started here from that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, next).setup().visible().get();
        GridView grid = (GridView) ((ViewGroup) library.findViewById(android.R.id.content)).getChildAt(0);
        // About two seconds of looper turns with short sleeps, so background loads such as covers
        // can post their results.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Library:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Publication publication = (Publication) grid.getAdapter().getItem(i);
            System.out.println("  " + publication.getName() + " [" + publication.getDownloadStateEnum() + "]");
        }
        View root = library.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap()
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File screenshot = new File("target/library.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
        server.stop();
    }
}
