/*
 * Turns a cursor of full-text block hits into a new cursor whose rows carry id, page, text and a
 * highlighted excerpt, doing the work off the main thread. doInBackground copies each row and
 * calls makeSnippet, which looks for the last search string from TextSearchManager in the
 * accent-free text and cuts a colored window around it. onPostExecute then hands the result to the
 * listener. The input cursor must contain the _id, page, text and text_no_accent columns, as the
 * SELECT * block match query returns.
 */
package com.brisanor.android.cmn.fulltextsearch;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.brisanor.android.cmn.managers.TextSearchManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSearchSnippetAsyncTask extends AsyncTask<Object, Void, Cursor>
{

    // Listeners ---------------------------------------------------------------------------------------------------------------------------------

    public interface TextSearchSnippetAsyncTaskListener
    {
        /**
         * Receives null when no cursor was given or it had no rows, otherwise the new cursor;
         * AsyncTask calls it on the main thread.
         */
        void onResult(Cursor cursor);
    }


    // Members -----------------------------------------------------------------------------------------------------------------------------------

    private TextSearchSnippetAsyncTaskListener listener;


    // Constructors ------------------------------------------------------------------------------------------------------------------------------

    public TextSearchSnippetAsyncTask(TextSearchSnippetAsyncTaskListener listener)
    {
        this.listener = listener;
    }


    // Overridden methods ------------------------------------------------------------------------------------------------------------------------

    @Override
    protected Cursor doInBackground(Object... params)
    {
        // Only the first parameter is used, and anything other than a Cursor gives a null result.
        if (params == null) return null;
        if (params.length <= 0) return null;

        Cursor cursor = null;

        Object param = params[0];
        if (param instanceof Cursor)
        {
            cursor = (Cursor) param;
        }

        // Make snippet
        if (cursor == null) return null;
        // An empty cursor gives null rather than an empty result; moveToFirst also places the
        // cursor for the do-while below.
        if (!cursor.moveToFirst()) return null;

        String[] columnsToReturn = new String[]{
            TextSearchContract.BlockEntry.COL_ID,
            TextSearchContract.BlockEntry.COL_PAGE,
            TextSearchContract.BlockEntry.COL_TEXT,
            TextSearchContract.BlockEntry.COL_SNIPPET
        };

        // Each input row becomes one row here in the same order; the input cursor is left open for
        // the caller to close.
        MatrixCursor resultCursor = new MatrixCursor(columnsToReturn);

        do
        {
            int columnIdValue = cursor.getInt(cursor.getColumnIndex(TextSearchContract.BlockEntry.COL_ID));
            int columnPageValue = cursor.getInt(cursor.getColumnIndexOrThrow(TextSearchContract.BlockEntry.COL_PAGE));
            String columnTextValue = cursor.getString(cursor.getColumnIndexOrThrow(TextSearchContract.BlockEntry.COL_TEXT));

            // The excerpt is null when the term is not found in the accent-free text, and that
            // null is stored in the row.
            CharSequence snippet = makeSnippet(cursor, columnTextValue);
            Object[] values = new Object[]{
                columnIdValue,
                columnPageValue,
                columnTextValue,
                snippet
            };

            resultCursor.addRow(values);
        } while (cursor.moveToNext());

        return resultCursor;
    }

    @Override
    protected void onPostExecute(Cursor result)
    {
        // Null results are passed on too, so the listener has to handle null.
        listener.onResult(result);
    }


    // Utils -------------------------------------------------------------------------------------------------------------------------------------

    private CharSequence makeSnippet(Cursor cursor, String columnTextValue)
    {
        // This is read with getColumnIndex, so the column must be present in the cursor.
        String textNoAccent = cursor.getString(cursor.getColumnIndex(TextSearchContract.BlockEntry.COL_TEXT_NO_ACCENT));
        // The term comes from shared state rather than from the cursor, so it must still be the
        // term that produced these rows.
        String searchString = TextSearchManager.getInstance().getLastSearchString();
        // Pattern.quote makes the term literal, and the leading \b makes it match only at a word
        // start; like the full-text match, it ignores case.
        Pattern pattern = Pattern.compile("(\\b)" + Pattern.quote(searchString), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(textNoAccent);

        if (matcher.find())
        {
            // The offset is found in the accent-free text. It is applied to the original text only
            // when the two have equal length; otherwise the snippet is cut from the accent-free text.
            if (columnTextValue.length() != textNoAccent.length())
            {
                columnTextValue = textNoAccent;
            }
            int findOffset = matcher.start();
            // Keeps up to 20 characters on either side of the match, clamped to the text: a
            // 5-character match at offset 50 in a 200-character text gives characters 30 to 75,
            // with 50 to 55 colored.
            int beginOffset = Math.max(findOffset - 20, 0);
            int endOffset = Math.min(findOffset + searchString.length() + 20, columnTextValue.length());
            Spannable snippetSpannable = new SpannableString(columnTextValue);
            // The color is the one used by the font tag in the SQL snippet query; the span is set
            // on the whole text before cutting, and subSequence keeps it inside the window.
            snippetSpannable.setSpan(new ForegroundColorSpan(0xffa50107), findOffset, searchString.length() + findOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return snippetSpannable.subSequence(beginOffset, endOffset);
        }

        return null;
    }
}
