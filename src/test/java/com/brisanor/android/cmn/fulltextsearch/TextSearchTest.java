/*
 * Exercises full-text search over a publication's text.db. publicationWithTextDb builds an fts4
 * blocks table and a words table in a temporary folder. Each test points the TextSearchManager
 * singleton at that folder (the path ends in a slash), calls init with a plain Activity's
 * LoaderManager, and collects cursors from the callback. search turns that callback into a
 * blocking call. Other tests check TextSearchContract's query builder, TextSearchSnippetAsyncTask,
 * and the topics and thumbs adapters. The @After hook calls onDestroy on the singleton so state
 * from one test does not carry into the next.
 */
package com.brisanor.android.cmn.fulltextsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisanor.android.TestSupport;
import com.brisanor.android.cmn.adapters.ThumbsAdapter;
import com.brisanor.android.cmn.adapters.TopicsAdapter;
import com.brisanor.android.cmn.managers.TextSearchManager;
import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.models.publication.ThumbVO;
import com.brisanor.android.cmn.models.publication.TopicVO;
import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.lcmn.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TextSearchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each method, so every test gets a fresh Activity from
     * this initializer.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void destroy() {
        TextSearchManager.getInstance().onDestroy();
    }

    private File publicationWithTextDb() throws Exception {
        File publication = folder.newFolder("publication");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(publication, "text.db"), null);
        // blocks stores each text twice, in text and text_no_accent; both "cafe" and "café" are
        // expected to find block 1. words holds one row per word, with its offset and box, keyed
        // by block_id.
        db.execSQL("CREATE VIRTUAL TABLE blocks USING fts4(_id, page, text, text_no_accent, left, top, right, bottom)");
        db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY, block_id INTEGER, offset INTEGER, text TEXT, left REAL, top REAL, right REAL, bottom REAL)");
        // Block 1 on page 4 is the only block that contains café or coin. Block 3 has <b> markup
        // in text but not in text_no_accent, and a backslash in both columns.
        db.execSQL("INSERT INTO blocks VALUES (1, 4, 'Le café du coin ouvre tôt', 'Le cafe du coin ouvre tot', 0, 0, 1, 1)");
        db.execSQL("INSERT INTO blocks VALUES (2, 6, 'Sans rapport', 'Sans rapport', 0, 0, 1, 1)");
        db.execSQL("INSERT INTO blocks VALUES (3, 8, '<b>Prix</b> du journal C:\\Users', 'Prix du journal C:\\Users', 0, 0, 1, 1)");
        db.close();
        return publication;
    }

    private Cursor search(TextSearchManager manager, String text) {
        // result[1] is a done flag kept apart from result[0], so a null cursor still ends the
        // wait. publicationWithoutTextDbIsNotSearchable and the "ca" check rely on this.
        Object[] result = new Object[2];
        manager.search(text, cursor -> {
            result[0] = cursor;
            result[1] = true;
        });
        TestSupport.waitUntil(() -> result[1] != null);
        return (Cursor) result[0];
    }

    @Test
    public void searchFindsAccentedAndPlainTerms() throws Exception {
        TextSearchManager manager = TextSearchManager.getInstance();
        manager.setPublicationPath(publicationWithTextDb().getAbsolutePath() + "/");
        assertTrue(manager.isTextSearchSupported());
        manager.init(activity, activity.getLoaderManager());
        // Both spellings must return only the page-4 row. The snippet columns must point at the
        // accented form, so substring(offset, offset + length) reads "café" even when the query
        // was "cafe".
        for (String term : new String[]{"cafe", "café"}) {
            Cursor cursor = search(manager, term);
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(4, cursor.getInt(cursor.getColumnIndex("page")));
            String snippet = cursor.getString(cursor.getColumnIndex("snippet_text"));
            int offset = cursor.getInt(cursor.getColumnIndex("snippet_find_offset"));
            int length = cursor.getInt(cursor.getColumnIndex("snippet_find_length"));
            assertEquals("café", snippet.substring(offset, offset + length));
        }
        // The adapter labels stored page 4 as "Page 5". It colours the match with a
        // ForegroundColorSpan whose start and end cover exactly "café".
        View row = manager.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("Page 5", ((TextView) row.findViewById(R.id.textSearchItemPageTextView)).getText().toString());
        Spanned subText = (Spanned) ((TextView) row.findViewById(R.id.textSearchItemSubTextTextView)).getText();
        ForegroundColorSpan span = subText.getSpans(0, subText.length(), ForegroundColorSpan.class)[0];
        assertEquals("café", subText.subSequence(subText.getSpanStart(span), subText.getSpanEnd(span)).toString());

        // The block text carries markup, and the term a regex character.
        for (String term : new String[]{"journal", "C:\\Users"}) {
            // The offset must land on the term itself in the snippet, so the <b> markup earlier in
            // block 3 and the backslash in C:\Users must not shift it.
            Cursor cursor = search(manager, term);
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            String snippet = cursor.getString(cursor.getColumnIndex("snippet_text"));
            int offset = cursor.getInt(cursor.getColumnIndex("snippet_find_offset"));
            assertEquals(term, snippet.substring(offset, offset + term.length()));
        }
        // A quoted term still yields a cursor, while the two-letter "ca" yields null.
        assertNotNull(search(manager, "\"coin\""));
        assertNull(search(manager, "ca"));
    }

    @Test
    public void searchLoaderRestartsWithTheLastSearch() throws Exception {
        TextSearchManager manager = TextSearchManager.getInstance();
        manager.setPublicationPath(publicationWithTextDb().getAbsolutePath() + "/");
        manager.init(activity, activity.getLoaderManager());
        // This callback stores the cursor directly, so the wait ends only on a non-null cursor.
        Cursor[] seen = new Cursor[1];
        manager.search("cafe", cursor -> seen[0] = cursor);
        TestSupport.waitUntil(() -> seen[0] != null);
        // A words query runs through executeQuery between searches and is closed at once. After
        // that, onResume must run the last search, "cafe", again and hand a fresh one-row cursor
        // to the same callback.
        manager.executeQuery(TextSearchContract.makeQuery(TextSearchContract.QueryType.WORDS_BY_BLOCK_IDS,
                new ArrayList<>(Arrays.asList(1)), "coin")).close();
        seen[0] = null;
        manager.onResume();
        TestSupport.waitUntil(() -> seen[0] != null);
        assertEquals(1, seen[0].getCount());
    }

    @Test
    public void publicationWithoutTextDbIsNotSearchable() throws Exception {
        TextSearchManager manager = TextSearchManager.getInstance();
        // The empty folder has no text.db. Support is reported false, init leaves the adapter
        // null, and search delivers null, which the done flag in search lets the test observe.
        manager.setPublicationPath(folder.newFolder("empty").getAbsolutePath() + "/");
        assertFalse(manager.isTextSearchSupported());
        manager.init(activity, activity.getLoaderManager());
        assertNull(manager.getAdapter());
        assertNull(search(manager, "cafe"));
    }

    @Test
    public void wordsQueryBindsExactWordsAndPrefix() {
        // The block ids are written inline as "IN (3,7)", not bound. "new yo" is split at the
        // space: the first word binds for an exact match and the last gets a trailing % for a
        // prefix LIKE, giving the args ["new", "yo%"].
        TextSearchContract.Query query = TextSearchContract.makeQuery(TextSearchContract.QueryType.WORDS_BY_BLOCK_IDS,
                new ArrayList<>(Arrays.asList(3, 7)), "new yo");
        assertTrue(query.query.contains("block_id IN (3,7)"));
        assertTrue(query.query.contains("text== ? OR text LIKE ?"));
        assertEquals(Arrays.asList("new", "yo%"), Arrays.asList(query.selectArgs));
    }

    @Test
    public void snippetTaskHighlightsLastSearch() throws Exception {
        TextSearchManager manager = TextSearchManager.getInstance();
        manager.setPublicationPath(publicationWithTextDb().getAbsolutePath() + "/");
        manager.init(activity, activity.getLoaderManager());
        // Searching "Coin" sets the last search, which the snippet task highlights.
        // BLOCKS_LIKE_SEARCH for "coin" must match only block 1.
        search(manager, "Coin");
        Cursor blocks = manager.executeQuery(TextSearchContract.makeQuery(TextSearchContract.QueryType.BLOCKS_LIKE_SEARCH, "coin"));
        // fullBlocks reads all three rows straight from the file, so the task is given blocks both
        // with and without the term.
        Cursor fullBlocks = SQLiteDatabase.openDatabase(new File(folder.getRoot(), "publication/text.db").getPath(), null, 0)
                .rawQuery("SELECT * FROM blocks", null);
        Object[] result = new Object[1];
        // Row 1 must get its whole text as the snippet. Row 2, "Sans rapport", lacks the term and
        // gets a null snippet.
        new TextSearchSnippetAsyncTask(cursor -> result[0] = cursor).execute(fullBlocks);
        TestSupport.waitUntil(() -> result[0] != null);
        Cursor snippets = (Cursor) result[0];
        snippets.moveToFirst();
        assertEquals("Le café du coin ouvre tôt", snippets.getString(snippets.getColumnIndex("snippet")));
        snippets.moveToNext();
        assertNull(snippets.getString(snippets.getColumnIndex("snippet")));
        assertEquals(1, blocks.getCount());
    }

    @Test
    public void topicsAndThumbsAdaptersBindRows() throws Exception {
        // thumb.jpg stays empty, while a decodable 20×30 JPEG is written under the @2x name beside
        // it.
        File thumb = folder.newFile("thumb.jpg");
        File hiRes = new File(folder.getRoot(), "thumb@2x.jpg");
        Bitmap bitmap = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(hiRes)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TopicVO topic = new TopicVO(3, "Lead story", "News", new ThumbVO(null, null, thumb.getPath()));
        View topicRow = new TopicsAdapter(activity, Collections.<IEntry>singletonList(topic)).getView(0, null, new FrameLayout(activity));
        assertEquals("Lead story", ((TextView) topicRow.findViewById(R.id.topicTitleTextView)).getText().toString());
        assertEquals("News", ((TextView) topicRow.findViewById(R.id.topicCategoryTextView)).getText().toString());
        assertTrue(((ImageView) topicRow.findViewById(R.id.topicImageView)).getDrawable() != null);
        // photo.gif is never created, yet the row must still bind its title.
        TopicVO gifTopic = new TopicVO(4, "Photo", "News", new ThumbVO(null, null, folder.getRoot() + "/photo.gif"));
        View gifRow = new TopicsAdapter(activity, Collections.<IEntry>singletonList(gifTopic)).getView(0, null, new FrameLayout(activity));
        assertEquals("Photo", ((TextView) gifRow.findViewById(R.id.topicTitleTextView)).getText().toString());

        PageVO page = new PageVO("Cover", 1, new ThumbVO(thumb.getPath(), null, null), null);
        // getFilePath must return the @2x file in place of the vertical path given, which is why
        // the image below can load.
        assertEquals(hiRes.getPath(), page.thumbVO.getFilePath());
        // The 0.5 scale sets the item width to half of thumb_width, using integer division: a 101
        // px dimension would give 50 px.
        ThumbsAdapter thumbs = new ThumbsAdapter(Collections.singletonList(page), 0.5);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        ThumbsAdapter.ViewHolder holder = thumbs.onCreateViewHolder(parent, 0);
        thumbs.onBindViewHolder(holder, 0);
        int width = activity.getResources().getDimensionPixelSize(R.dimen.thumb_width);
        assertEquals(width / 2, holder.itemView.getLayoutParams().width);
        ImageView image = holder.itemView.findViewById(R.id.thumbImageView);
        // The test waits until the image view has a drawable, then checks that getItemPosition
        // maps the page back to index 0.
        TestSupport.waitUntil(() -> image.getDrawable() != null);
        assertEquals(0, thumbs.getItemPosition(page));
    }
}
