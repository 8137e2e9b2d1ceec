/*
 * Builds the SQL text and bound arguments for searching page text blocks and their words, and
 * keeps the table and column names as constants. Callers pass a QueryType and its arguments to
 * makeQuery, which dispatches to a private builder in BlockEntry or WordEntry. Each builder
 * returns a Query holding a statement with ? placeholders and the matching argument array. The
 * block searches either LIKE-match the raw text per page or run a full-text MATCH, and the word
 * query then narrows to words inside already-matched block ids. Shared helpers join column lists,
 * render IN lists and wrap the search term as a prefix phrase.
 */
package com.brisanor.android.cmn.fulltextsearch;

import java.util.ArrayList;

public class TextSearchContract
{

    // Enums ------------------------------------------------------------------------------------------------------------------------------------------------------------

    public enum QueryType
    {
        BLOCKS_LIKE_SEARCH,
        BLOCKS_MATCH_SEARCH,
        BLOCKS_MATCH_SEARCH_WITH_SNIPPET,
        WORDS_BY_BLOCK_IDS
    }


    // Members ----------------------------------------------------------------------------------------------------------------------------------------------------------

    public static class Query
    {
        /**
         * Records which builder produced the statement, and with it which columns the result will
         * have.
         */
        public QueryType type;
        public String query;
        public String[] selectArgs;

        /**
         * The statement's ? placeholders are bound to selectArgs in order, so their counts must
         * agree.
         */
        public Query(QueryType type, String query, String[] selectArgs)
        {
            this.type = type;
            this.query = query;
            this.selectArgs = selectArgs;
        }
    }

    public abstract static class BlockEntry {
        public static final String TABLE_NAME = "blocks";
        public static final String COL_PAGE = "page";
        public static final String COL_ID = "_id";
        public static final String COL_TEXT = "text";
        public static final String COL_TEXT_NO_ACCENT = "text_no_accent";
        public static final String COL_LEFT = "left";
        public static final String COL_TOP = "top";
        public static final String COL_RIGHT = "right";
        public static final String COL_BOTTOM = "bottom";
        public static final String COL_COUNT = "count";
        public static final String COL_SNIPPET_TEXT = "snippet_text";
        public static final String COL_SNIPPET_FIND_OFFSET = "snippet_find_offset";
        public static final String COL_SNIPPET_FIND_LENGTH = "snippet_find_length";
        public static final String COL_SNIPPET = "snippet";

        private static Query makeLikeSearchQuery(String searchString)
        {
            // Counts matching blocks per page, giving one row per page with an _id and the count,
            // since GROUP BY collapses the blocks of a page. The term is wrapped in % so it
            // matches anywhere inside text: "tax" binds as "%tax%".
            String query = " SELECT " + makeParams(COL_ID, COL_PAGE, "count(" + COL_ID + ") as " + COL_COUNT) + " FROM " + TABLE_NAME + " WHERE " + COL_TEXT + " LIKE ?" + " GROUP BY " + COL_PAGE;
            String[] selectArgs = new String[]{
                "%" + searchString + "%"
            };

            return new Query(QueryType.BLOCKS_LIKE_SEARCH, query, selectArgs);
        }

        private static Query makeMatchSearchWithSnippetQuery(String searchString) {
            // Uses the full-text snippet function, which wraps matched terms in the colored font
            // tags and marks gaps with a bold ellipsis; -1 lets any column supply the excerpt and
            // 10 limits its length in tokens. This search matches the original text column, not
            // the accent-free one.
            String query = " SELECT " + makeParams(COL_ID, COL_TEXT, COL_PAGE, "snippet(" + TABLE_NAME + ", '<font color=#a50107>', '</font>', '<b>...</b>', " + -1 + ", " + 10 + ") as " + COL_SNIPPET) + " FROM " + TABLE_NAME + " WHERE " + COL_TEXT + " MATCH ?";
            String[] selectArgs = makeMatchSelectArguments(searchString);

            return new Query(QueryType.BLOCKS_MATCH_SEARCH_WITH_SNIPPET, query, selectArgs);
        }

        private static Query makeMatchSearchQuery(String searchString)
        {
            // SELECT * returns every column, including text_no_accent, which
            // TextSearchSnippetAsyncTask reads to build its own excerpt; the match runs on the
            // accent-free column.
            String query = " SELECT * FROM " + TABLE_NAME + " WHERE " + COL_TEXT_NO_ACCENT + " MATCH ?";
            String[] selectArgs = makeMatchSelectArguments(searchString);

            return new Query(QueryType.BLOCKS_MATCH_SEARCH, query, selectArgs);
        }
    }

    public abstract static class WordEntry {
        public static final String TABLE_NAME = "words";
        public static final String COL_ID = "_id";
        public static final String COL_BLOCK_ID = "block_id";
        public static final String COL_OFFSET = "offset";
        public static final String COL_TEXT = "text";
        public static final String COL_LEFT = "left";
        public static final String COL_TOP = "top";
        public static final String COL_RIGHT = "right";
        public static final String COL_BOTTOM = "bottom";

        /**
         * Needs a non-empty id list, because makeIn reads element 0. Earlier words must equal a
         * stored word exactly and only the last word is a prefix: "new york ci" binds "new",
         * "york", "ci%" against (text== ? OR text== ? OR text LIKE ?), while a single word "tax"
         * binds just "tax%".
         */
        private static Query makeWordByBlockIdsQuery(ArrayList<Integer> matchedBlockIds, String searchString) {
            String startsWithArgument;
            // Each piece split on a single space becomes one bound argument, so the argument count
            // equals the placeholder count built below.
            String[] splited = searchString.split(" ");
            String[] arguments = new String[splited.length];
            if (splited.length > 1) {
                arguments[0] = splited[0];
                startsWithArgument = " AND (" + COL_TEXT + "== ?";
                for (int i = 1; i < splited.length - 1; i++) {
                    startsWithArgument += " OR " + COL_TEXT + "== ?";
                    arguments[i] = splited[i];
                }
                startsWithArgument += " OR " + COL_TEXT + " LIKE ?)";
                arguments[splited.length - 1] = splited[splited.length - 1] + "%";
            } else {
                arguments[0] = splited[0] + "%";
                startsWithArgument = " AND (" + COL_TEXT + " LIKE ?)";
            }

            // For ids [4, 9] this reads "block_id IN (4,9) AND (...)"; the ids are inlined as
            // numbers and only the search words are bound.
            String selection = COL_BLOCK_ID + makeIn(matchedBlockIds) + startsWithArgument;
            // Ordering by _id returns the words in their stored order across all matched blocks.
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + selection + " ORDER BY " + COL_ID;

            return new Query(QueryType.WORDS_BY_BLOCK_IDS, query, arguments);
        }
    }

    /**
     * Joins with commas, so ("_id", "page") gives "_id,page"; at least one element is needed
     * because element 0 is read first.
     */
    public static String makeParams(String... params)
    {
        if (params == null)
        {
            return null;
        }

        String result = params[0];
        for (int i = 1; i < params.length; i++)
        {
            result += "," + params[i];
        }
        return result;
    }

    public static String makeIn(ArrayList<Integer> params) {
        // The leading space lets this follow a column name directly; an empty list throws on
        // get(0).
        String result = " IN (" + String.valueOf(params.get(0));
        for (int i = 1; i < params.size(); i ++) {
            result += "," + String.valueOf(params.get(i));
        }
        return result + ")";
    }

    /**
     * Wraps the term in a quoted full-text phrase with a trailing *, so the last word matches as a
     * prefix: new york becomes " new york* ".
     */
    public static String putNearBetweenPhrases(String phrases, int phrasesOffset) {
        // A double quote would end the phrase early; the tokenizer splits words on it anyway, so
        // it is passed as a space.
        return " \" " + phrases.replace('"', ' ') + "* \" ";
    }

    public static String[] makeMatchSelectArguments(String searchString) {
        String[] arguments;
        arguments = new String[1];
        // The single argument fills the one MATCH ? placeholder used by both full-text block
        // builders.
        arguments[0] = putNearBetweenPhrases(searchString, 0);
        return arguments;
    }

    /**
     * Arguments are cast without checks: the block searches need a String at index 0, and
     * WORDS_BY_BLOCK_IDS needs an ArrayList of Integer ids followed by the search String; a wrong
     * type throws ClassCastException.
     */
    public static Query makeQuery(QueryType type, Object... args) {
        switch (type) {
            case BLOCKS_LIKE_SEARCH:
                return BlockEntry.makeLikeSearchQuery((String) args[0]);
            case BLOCKS_MATCH_SEARCH:
                return BlockEntry.makeMatchSearchQuery((String) args[0]);
            case BLOCKS_MATCH_SEARCH_WITH_SNIPPET:
                return BlockEntry.makeMatchSearchWithSnippetQuery((String) args[0]);
            case WORDS_BY_BLOCK_IDS:
                return WordEntry.makeWordByBlockIdsQuery((ArrayList) args[0], (String) args[1]);
            default:
                return null;
        }
    }
}
