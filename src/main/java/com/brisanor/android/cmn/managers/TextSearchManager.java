package com.brisanor.android.cmn.managers;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.CursorAdapter;

import com.brisanor.android.cmn.adapters.TextSearchAdapter;
import com.brisanor.android.cmn.fulltextsearch.AccentMapParser;
import com.brisanor.android.cmn.fulltextsearch.TextSearchContentProvider;
import com.brisanor.android.cmn.fulltextsearch.TextSearchContract;
import com.brisanor.android.cmn.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class to handle all the logic concerning magazine Text Searching.
 * <p/>
 * Handles initializing the search databases, executing the queries, and
 * processing the results using the provided CursorAdapter.
 * <p/>
 */
public class TextSearchManager implements
        LoaderManager.LoaderCallbacks {

    public static final int MIN_SEARCH_CHARACTER_COUNT = 3;

    private static final int SEARCH_LOADER_ID = 1;
    private static final int QUERY_LOADER_ID = 2;
    private static final String DB_NAME = "text.db";

    private static final String TAG = TextSearchManager.class.getSimpleName();

    private static TextSearchManager instance;
    private static Object lock = new Object();

    private JSONObject accentMap;
    private SQLiteDatabase database;
    private String publicationPath;
    private Context context;
    private LoaderManager loaderManager;
    private TextSearchContract.Query lastQuery;
    private TextSearchContract.Query lastSearchQuery;
    private String lastSearchString;
    private CursorAdapter adapter;
    private int lastSearchItemPosition;
    private OnQueryListener queryListener;


    public CursorAdapter getAdapter() {
        return adapter;
    }

    public interface OnQueryListener {
        void onLoadFinished(Cursor cursor);
    }

    public void setPublicationPath(String publicationPath) {
        this.publicationPath = publicationPath;
    }

    private String getPublicationPath() {
        return publicationPath;
    }

    private String getDatabasePath() {
        String path;
        if (getPublicationPath() != null) {
            // The publication path is concatenated directly with the name, so it must end with a
            // separator.
            path = getPublicationPath() + DB_NAME;
        } else {
            // An empty path makes isTextSearchSupported depend on FileUtil treating "" as
            // nonexistent.
            path = "";
        }
        return path;
    }

    public synchronized String getLastSearchString() {
        return lastSearchString;
    }

    private synchronized void setSearchString(String searchString) {
        this.lastSearchString = searchString;
    }

    public void setLastSearchItemPosition(int lastSearchItemPosition) {
        this.lastSearchItemPosition = lastSearchItemPosition;
    }

    public int getLastSearchItemPosition() {
        return lastSearchItemPosition;
    }

    public synchronized JSONObject getAccentMap() {
        return accentMap;
    }

    private synchronized void setAccentMap(JSONObject accentMap) {
        this.accentMap = accentMap;
    }

    /**
     * Uses double-checked locking on a static lock object. instance is not volatile.
     */
    public static TextSearchManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TextSearchManager();
                }
            }
        }
        return instance;
    }


    public boolean isTextSearchSupported() {
        return (FileUtil.fileExists(getDatabasePath()));
    }

    public void init(Context context, LoaderManager loaderManager) {
        this.context = context;
        this.loaderManager = loaderManager;
        // Without a database file at the publication path, init only stores context and loader
        // manager. No database, adapter or search loader is set up.
        if (isTextSearchSupported() == false) {
            return;
        }
        database = initializeDatabase(getDatabasePath());
        adapter = initializeAdapter(this.context);

        this.loaderManager.initLoader(SEARCH_LOADER_ID, null, this);
    }

    /**
     * Call this only when app is getting destroyed. This will destroy the loaders,
     * close the database and release all the references.
     */
    public void onDestroy() {

        if (loaderManager != null) {
            loaderManager.destroyLoader(SEARCH_LOADER_ID);
            loaderManager.destroyLoader(QUERY_LOADER_ID);
            loaderManager = null;
        }

        if (database != null) {
            database.close();
            database = null;
        }

        // This deletes the cache copy made by initializeDatabase. The database is closed just
        // above, before the file goes away.
        if (FileUtil.isServingFromAssets()) {
            File dbDir = new File(context.getExternalCacheDir(), "db");
            File dbFile = new File(dbDir, DB_NAME);
            dbFile.delete();
        }

        lastQuery = null;
        lastSearchQuery = null;
        lastSearchItemPosition = 0;
        lastSearchString = null;
        queryListener = null;
        adapter = null;
    }

    /**
     * Call when the current activity is being paused.
     * Restarts the search loader.
     */
    public void onPause() {
        // Restart the search loader
        restartLoader(SEARCH_LOADER_ID);
    }

    /**
     * Call when the current activity is resumed.
     * Restarts any previously paused queries.
     */
    public void onResume() {
        // Restart the search loader to continue search
        restartLoader(SEARCH_LOADER_ID);
    }

    /**
     * Executes a search query against the database and immediately returns the result.
     * This should be used for TextSearchItem events and other queries where a quick
     * synchronous query is preferable to a full Loader approach.
     *
     * @param query Query object to execute.
     * @return Cursor containing the result of the query.
     */
    public Cursor executeQuery(TextSearchContract.Query query) {
        // Records the query so a later loader restart would reuse it. The returned cursor belongs
        // to the caller to close.
        lastQuery = query;
        if (database != null) {
            final Cursor cursor = database.rawQuery(query.query, query.selectArgs);
            return cursor;
        }
        return null;
    }

    /**
     * Executes a search query against the database.
     * This version allows for retrieval of the resulting cursor using a custom
     * callback and an asynchronous query in the manager's Loader.
     *
     * @param query    Query object to execute
     * @param listener OnQueryListener callback that will be notified once the query has completed.
     */
    public void executeQueryAsync(TextSearchContract.Query query,
                                  final OnQueryListener listener) {
        lastQuery = query;
        queryListener = listener;
        final TextSearchContract.QueryType type = query.type;
        switch (type) {
            case BLOCKS_MATCH_SEARCH:
            case BLOCKS_MATCH_SEARCH_WITH_SNIPPET:
            case BLOCKS_LIKE_SEARCH:
                // for original search "MATCH" and "LIKE",
                // it will be handled by the search loader,
                // so restart the loader directly
                lastSearchQuery = query;
                restartLoader(SEARCH_LOADER_ID);
                break;
            default:
                // for other not-search queries,
                // execute in a Loader with special Loader ID
                loaderManager.initLoader(QUERY_LOADER_ID, null, this);
                restartLoader(QUERY_LOADER_ID);
                break;
        }
    }

    /**
     * The string is stored first because the search loader reads and normalizes
     * getLastSearchString rather than anything carried by the query.
     */
    public void search(final String searchString, final OnQueryListener listener) {
        setSearchString(searchString);
        executeQueryAsync(
                TextSearchContract.makeQuery(
                        TextSearchContract.QueryType.BLOCKS_MATCH_SEARCH,
                        getLastSearchString()), listener);
    }
    /*************************************************************/
    // Implements Loader callbacks
    /*************************************************************/

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        switch (loaderId) {
            case SEARCH_LOADER_ID:
                return createSearchLoader();
            case QUERY_LOADER_ID:
                return createQueryLoader();
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = null;
        // Any non-cursor or null result is reported to the listener as null, whichever loader
        // produced it.
        if (data != null && (data instanceof Cursor)) {
            cursor = (Cursor) data;
        }
        if (cursor == null) {
            if (queryListener != null) {
                queryListener.onLoadFinished(null);
                // no need to call destroyLoader QUERY_LOADER_ID here
            }
            return;
        }
        switch (loader.getId()) {
            case SEARCH_LOADER_ID:
                // Update the dataset to be displayed in the UI
                if (adapter != null) {
                    adapter.swapCursor(cursor);
                }
                if (queryListener != null) {
                    queryListener.onLoadFinished(cursor);
                }
                break;
            case QUERY_LOADER_ID:
                // Only when the loader's query has completed, notify the callback with the result.
                if (queryListener != null) {
                    queryListener.onLoadFinished(cursor);
                    // The query loader is one-shot and is torn down after delivering its result.
                    // The search loader stays alive so the adapter can keep showing results.
                    destroyLoader(QUERY_LOADER_ID);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() == SEARCH_LOADER_ID) {
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        }
    }

    /*************************************************************/
    // Implements methods for super-class override
    /*************************************************************/
    protected SQLiteDatabase initializeDatabase(String databasePath) {
        // When serving from assets, SQLite cannot open the file in place. It is copied to a "db"
        // folder in external cache first, and onDestroy deletes that copy.
        if (FileUtil.isServingFromAssets()) {
            File dbDir = new File(context.getExternalCacheDir(), "db");
            File dbFile = new File(dbDir, DB_NAME);
            try {
                InputStream inputStream = FileUtil.getInputStream(databasePath);
                FileUtil.copyStream(inputStream, dbFile);
            } catch (IOException e) {
                Log.e(TAG, "Error copying database file from assets to temp location : " + dbFile.getPath(), e);
                // A copy failure leaves database null. Synchronous queries then return null, and
                // loader queries would fail on the null database.
                return null;
            }
            databasePath = dbFile.getAbsolutePath();
        }

        return SQLiteDatabase.openOrCreateDatabase(databasePath, null, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                Log.e(TAG, "Search database corruption.");
            }
        });
    }

    protected CursorAdapter initializeAdapter(Context context) {
        return new TextSearchAdapter(context, null);
    }

    /*************************************************************/
    // Private methods
    /*************************************************************/
    private synchronized String validateSearchString(String searchString) {
        String validString;
        validString = searchString.toLowerCase();

        if (getAccentMap()!= null) {
            // When an accent map is present, this restarts from the raw last search string. The
            // lowercased argument is discarded, so the replacement runs on the original case.
            validString = getLastSearchString();
            char searchChar;
            String searchCharString;
            String replaceValue;

            for (int i = 0; i < validString.length(); i++) {
                searchChar = validString.charAt(i);
                searchCharString = String.valueOf(searchChar);
                
                if (getAccentMap().length() > 0 && getAccentMap().has(searchCharString)) {
                    replaceValue = null;
                    try {
                        replaceValue = getAccentMap().getString(searchCharString);
                    } catch (JSONException ignored) {
                    }
                    if (replaceValue != null && replaceValue.length() > 0) {
                        // Only the first character of the mapped value is used, and every
                        // occurrence of that character is replaced at once. Later iterations
                        // therefore see already-replaced characters.
                        validString = validString.replace(searchChar, replaceValue.charAt(0));
                    }
                }
            }
        }
        return validString;
    }
    
    private CursorLoader createQueryLoader() {
        final TextSearchContract.Query query = lastQuery;
        CursorLoader loader = new CursorLoader(context) {
            @Override
            public Cursor loadInBackground() {
                if (query == null || database == null) {
                    return null;
                }
                Cursor cursor = database.rawQuery(query.query, query.selectArgs);
                return cursor;
            }
        };

        return loader;
    }

    private CursorLoader createSearchLoader() {
        // The query is captured when the loader is created. A later restartLoader builds a new
        // loader with the then-current last search query; other queries do not reach it.
        final TextSearchContract.Query query = lastSearchQuery;
        CursorLoader loader = new CursorLoader(context,
                TextSearchContentProvider.getUri(),
                null, // don't need any args - uri tells it all
                null, // don't need any args - uri tells it all
                null, // don't need any args - uri tells it all
                null // don't need any args - uri tells it all
        ) {
            private final Loader.ForceLoadContentObserver observer =
                    new Loader.ForceLoadContentObserver();

            @Override
            public Cursor loadInBackground() {
                if (query == null || database == null) {
                    return null;
                }
                // The accent map is parsed lazily on the loader's background thread. Its accessors
                // are synchronized because the UI thread may read it too.
                if (getAccentMap() == null) {
                    // Prepare accent-map.json accent map
                    setAccentMap(AccentMapParser.parseToJsonObject(this.getContext(), "accent-map.json"));
                }
                // Translate any accented character to an unaccented character,
                // to give unaccented characters in same word that are joined to the accents
                // the same indexing effect.
                // Read and written as one step, so a newer search string set meanwhile is not lost.
                synchronized (TextSearchManager.this) {
                    setSearchString(validateSearchString(getLastSearchString()));
                }

                // Below 3 characters (after normalization), the loader yields null. onLoadFinished
                // then reports null to the listener and leaves the adapter's current cursor in
                // place.
                if (getLastSearchString().length() < MIN_SEARCH_CHARACTER_COUNT) {
                    return null;
                }

                // replace special characters with escape
                // The backslash goes first, so the escapes added after it are not escaped again.
                String[] special = {"\\", ".", "^", "$", "*", "+", "?", "(", ")", "[", "{", "|", "]", ";"};
                String regexSearchString = getLastSearchString();
                for (String specialCh : special) {
                    if (regexSearchString.contains(specialCh)) {
                        regexSearchString = regexSearchString.replace(specialCh, "\\" + specialCh);
                    }
                }

                // This mutates the shared Query object's arguments with the normalized search
                // string.
                query.selectArgs = TextSearchContract
                        .makeMatchSelectArguments(getLastSearchString());

                Cursor cursor = database.rawQuery(query.query, query.selectArgs);

                if (cursor != null) {
                    if (query.type == TextSearchContract.QueryType.BLOCKS_MATCH_SEARCH) {
                        // generate original cursor with shorter strings,
                        // as query return got larger content value
                        if (!cursor.moveToFirst()) {// empty result
                            cursor.close();
                            return null;
                        }

                        final MatrixCursor smallContentCursor;
                        String[] columnNames = new String[]{
                                "_id",
                                "page",
                                "text",
                                "snippet_text",
                                "snippet_find_offset",
                                "snippet_find_length"

                        };

                        smallContentCursor = new MatrixCursor(columnNames);
                        List<Bundle> snippets;
                        // Each source row expands to one output row per snippet match. A row with
                        // no word-start match contributes nothing, so the result can have fewer
                        // rows than the query returned.
                        do {
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            int page = cursor.getInt(cursor.getColumnIndexOrThrow("page"));
                            String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));

                            snippets = makeSnippets(cursor, text, regexSearchString);

                            for (Bundle bundle : snippets) {
                                String snippetText = bundle.getString("snippet_text");
                                int snippetOffset = bundle.getInt("snippet_find_offset");
                                int snippetLength = bundle.getInt("snippet_find_length");
                                smallContentCursor.addRow(new Object[] {
                                                        id,
                                                        page,
                                                        text,
                                                        snippetText,
                                                        snippetOffset,
                                                        snippetLength});

                            }
                        } while (cursor.moveToNext());
                        // The MatrixCursor replaces the query cursor, which is closed; the
                        // observer is not registered on this path.
                        cursor.close();
                        cursor = smallContentCursor;
                    } else {
                        // make sure the cursor is initialized
                        cursor.getCount();
                        // Register for content changes to the underlying data
                        cursor.registerContentObserver(observer);
                    }
                }
                // Set the notification URI for the Cursor
                cursor.setNotificationUri(context.getContentResolver(), getUri());
                return cursor;
            }
        };
        return loader;
    }

    private List<Bundle> makeSnippets(Cursor cursor, String text, String regexSearchString) {
        String textNoAccentWithoutHtmlTag = cursor.getString(cursor.getColumnIndex("text_no_accent"));
        final int SNIPPET_SIDE_BIAS = 20;
        String snippet = "";
        int startIndex;
        List<Bundle> snippets;
        Bundle snippetValues;
        String search = getLastSearchString();
        // Only matches starting at the beginning of the string or right after whitespace, and only
        // where the next character is a word character. The pattern is case-insensitive and runs
        // against the text_no_accent column, so offsets index that column.
        Pattern pattern = Pattern.compile("(?<![^\\s])\\b(?=\\w)" + regexSearchString,
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(textNoAccentWithoutHtmlTag);
        snippets = new ArrayList<>(matcher.groupCount());


        while (matcher.find()) {
            startIndex = matcher.start();
            int startWindow = Math.max(startIndex - SNIPPET_SIDE_BIAS, 0);
            // startIndex comes from text_no_accent, so the snippet is cut from text only when both
            // columns have the same length, and from text_no_accent otherwise (markup in text).
            // For example, a match at 50 with a 4-letter search gives window [30, 74), and the
            // match sits 20 characters in.
            if (text.length() != textNoAccentWithoutHtmlTag.length()) {
                text = textNoAccentWithoutHtmlTag;
            }
            int endWindow = Math.min(startIndex + search.length() + SNIPPET_SIDE_BIAS, text.length());

            snippet = "...";
            snippet += text.substring(startWindow, endWindow);
            snippet += "...";

            snippetValues = new Bundle();
            snippetValues.putString("snippet_text", snippet);
            // Adding 3 accounts for the leading "..." prefix. With startIndex 50 and startWindow
            // 30, the offset is 23.
            snippetValues.putInt("snippet_find_offset", (startIndex - startWindow + 3));
            snippetValues.putInt("snippet_find_length", search.length());
            snippets.add(snippetValues);
        }
        return snippets;
    }

    private void restartLoader(int loaderId) {
        if (loaderManager != null) {
            loaderManager.restartLoader(loaderId, null, this);
        }
    }

    private void destroyLoader(int loaderId) {
        if (loaderManager != null) {
            loaderManager.destroyLoader(loaderId);
        }
    }
}
