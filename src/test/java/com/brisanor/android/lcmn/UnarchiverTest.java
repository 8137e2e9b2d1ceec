/*
 * Checks that Unarchiver extracts a zip archive into a destination folder and reports the outcome
 * through its completion handler on the main looper. It also covers a destination reached through
 * a symbolic link, and an entry whose name climbs out of the destination with "..", which must be
 * refused with an error and write nothing outside. Each test builds a one-entry archive with zip()
 * and runs it through unarchive(), which blocks until a callback has fired.
 */
package com.brisanor.android.lcmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brisanor.android.TestSupport;
import com.brisanor.android.lcmn.utils.Unarchiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnarchiverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unpacksOnMainLooper() throws Exception {
        File zip = zip("issue.zip", "pages/page1.xml", "<page/>");
        File destination = folder.newFolder("out");
        Object[] outcome = unarchive(zip, destination);
        assertEquals("success", outcome[0]);
        // Identity comparison: the handler must run on the main looper, not on the thread that
        // does the extraction.
        assertTrue(outcome[1] == Looper.getMainLooper());
        assertEquals("<page/>", new String(Files.readAllBytes(new File(destination, "pages/page1.xml").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unpacksIntoADestinationReachedThroughALink() throws Exception {
        File zip = zip("issue.zip", "pages/page1.xml", "<page/>");
        File destination = folder.newFolder("real");
        File link = new File(folder.getRoot(), "link");
        // The link's path is what goes to Unarchiver, so extraction must follow a destination that
        // resolves to another folder; the file is then looked for under the real folder.
        Files.createSymbolicLink(link.toPath(), destination.toPath());
        assertEquals("success", unarchive(zip, link)[0]);
        assertTrue(new File(destination, "pages/page1.xml").exists());
    }

    @Test
    public void refusesEntriesOutsideTheDestination() throws Exception {
        File zip = zip("evil.zip", "../evil.txt", "x");
        File destination = folder.newFolder("inner");
        Object[] outcome = unarchive(zip, destination);
        assertEquals("error", outcome[0]);
        // The entry "../evil.txt" would land in the temporary root, one level above "inner", if it
        // were not refused.
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
    }

    private Object[] unarchive(File zip, File destination) throws Exception {
        // Slot 0 holds "success" or "error" and slot 1 the looper the callback ran on; an array
        // lets the anonymous handler write results back.
        Object[] outcome = new Object[2];
        // The destination path is given with a trailing slash.
        new Unarchiver(zip.getAbsolutePath(), destination.getAbsolutePath() + "/").unarchiveWithCompletionHandler(new Unarchiver.CompletionHandler() {
            @Override
            public void onSuccess(Object result) {
                assertNull(result);
                outcome[0] = "success";
                outcome[1] = Looper.myLooper();
            }

            @Override
            public void onError(Throwable error) {
                outcome[0] = "error";
                outcome[1] = Looper.myLooper();
            }
        });
        // Polls until either callback has run, since outcome[0] stays null until then.
        TestSupport.waitUntil(() -> outcome[0] != null);
        return outcome;
    }

    private File zip(String name, String entry, String content) throws Exception {
        File zip = folder.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip;
    }
}
