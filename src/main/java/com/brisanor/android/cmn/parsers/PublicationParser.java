/*
 * Turns a publication XML stream into a PublicationVO tree of categories with their pages and of
 * topics, prefixing each file path it reads with the base path given at construction. parse places
 * a pull parser on the root tag and hands it to readPublication, which sends each child element to
 * readCategories or readTopics; those in turn call readCategory, readPage and readTopic. Each
 * reader starts on its own start tag and returns with the parser on its matching end tag, so the
 * caller's loop sees its own end tag next, and skip consumes unknown elements. XML and IO errors
 * are logged and turn the affected element into null, while a bad number drops the whole parse.
 */
package com.brisanor.android.cmn.parsers;

import com.brisanor.android.cmn.models.publication.CategoryVO;
import com.brisanor.android.cmn.models.publication.DataPathVO;
import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.models.publication.PublicationVO;
import com.brisanor.android.cmn.models.publication.ThumbVO;
import com.brisanor.android.cmn.models.publication.TopicVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PublicationParser extends BaseParser implements IParser {

    /**
     * The base path that this parser puts before every file path it reads.
     */
    private String mBasePath;

    /**
     * The base path is joined to each relative path with no separator added between them.
     */
    public PublicationParser(String basePath) {
        mBasePath = basePath;
    }

    /**
     * Returns null on any XML, IO or number failure and always closes the stream, even after a
     * failure.
     */
    @Override
    public IEntry parse(final InputStream in) {
        XmlPullParser parser = getParser();
        PublicationVO entry = null;
        try {
            // A null encoding lets the pull parser detect the encoding from the stream itself.
            parser.setInput(in, null);
            // Moves past the prolog and whitespace to the root start tag, which readPublication
            // then requires to be publication.
            parser.nextTag();
            entry = readPublication(parser);
        } catch (XmlPullParserException e) {
            showLog("Parse Exception " + e.toString());
            return null;
        } catch (IOException e) {
            showLog("Parse Exception " + e.toString());
            return null;
        } catch (NumberFormatException e) {
            showLog("Parse Exception " + e.toString());
            return null;
        } finally {
            try {
                // Runs in finally, so the stream is closed on success and after each of the early
                // returns above.
                in.close();
            } catch (IOException e) {
                showLog("Parse Exception " + e.toString());
            }
        }
        return entry;
    }

    private static final String PUBLICATION = "publication";
    private static final String CATEGORIES = "categories";
    private static final String TOPICS = "topics";
    private static final String TOPIC = "topic";
    private static final String CATEGORY = "category";
    private static final String PAGE = "page";
    private static final String THUMB = "thumb";
    private static final String DATA = "data";
    /**
     * With a null namespace, require does not check namespaces and attributes are looked up by
     * their plain names.
     */
    private static final String namespace = null;

    protected PublicationVO readPublication(final XmlPullParser parser) {
        try {
            parser.require(XmlPullParser.START_TAG, namespace, PUBLICATION);
            PublicationVO entry = new PublicationVO(mBasePath);
            // Loops until the next end tag at this level; because each child start tag is consumed
            // through its own end tag by a reader or by skip, that end tag is publication's own,
            // and text or other events are passed over.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equalsIgnoreCase(CATEGORIES)) {
                    // A repeated categories or topics element replaces the list read before it.
                    entry.categories = readCategories(parser);
                } else if(name.equalsIgnoreCase(TOPICS)) {
                    entry.topics = readTopics(parser);
                }else {
                    skip(parser);
                }
            }
            // A mismatch here throws, and the catch below makes the method return null.
            parser.require(XmlPullParser.END_TAG, namespace, PUBLICATION);
            return entry;
        } catch (XmlPullParserException e) {
            showLog("Read Categories Exception " + e.toString());
        } catch (IOException e) {
            showLog("Read Categories Exception " + e.toString());
        }
        return null;
    }



    protected ArrayList<IEntry> readTopics(final XmlPullParser parser) {
        try {
            parser.require(XmlPullParser.START_TAG, namespace, TOPICS);
            // Stays null until the first topic, so a topics element with no topic children yields
            // null rather than an empty list.
            ArrayList<IEntry> entries = null;
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equalsIgnoreCase(TOPIC)) {
                    if (entries == null) {
                        entries = new ArrayList<IEntry>();
                    }
                    // A null from readTopic is added as an element.
                    entries.add(readTopic(parser));
                } else {
                    skip(parser);
                }
            }
            parser.require(XmlPullParser.END_TAG, namespace, TOPICS);
            return entries;
        } catch (XmlPullParserException e) {
            showLog("Read Categories Exception " + e.toString());
        } catch (IOException e) {
            showLog("Read Categories Exception " + e.toString());
        }
        return null;
    }

    protected TopicVO readTopic(final XmlPullParser parser) {
        try {
            parser.require(XmlPullParser.START_TAG, namespace, TOPIC);
            // Integer.valueOf throws NumberFormatException when page is missing or not numeric,
            // and this method does not catch it.
            int page = Integer.valueOf(parser.getAttributeValue(namespace, "page"));
            String title = parser.getAttributeValue(namespace, "title");
            String category = parser.getAttributeValue(namespace, "category");
            ThumbVO thumb = null;
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equalsIgnoreCase(THUMB)) {
                    parser.require(XmlPullParser.START_TAG, namespace, THUMB);
                    // Only src is read, prefixed with the base path: base "/books/b1/" and src
                    // "t/3.png" give "/books/b1/t/3.png"; a missing src appends the text null.
                    thumb = new ThumbVO(null, null, mBasePath + parser.getAttributeValue(namespace, "src"));
                    // Anything inside thumb is passed over, leaving the parser on its end tag.
                    skip(parser);
                } else {
                    skip(parser);
                }
            }
            parser.require(XmlPullParser.END_TAG, namespace, TOPIC);
            // thumb stays null when the topic has no thumb child, and with several thumb children
            // the last one wins.
            return new TopicVO(page, title, category, thumb);
        } catch (XmlPullParserException e) {
            showLog("Read Categories Exception " + e.toString());
        } catch (IOException e) {
            showLog("Read Categories Exception " + e.toString());
        }
        return null;
    }

    protected ArrayList<IEntry> readCategories(final XmlPullParser parser) {
        try {
            parser.require(XmlPullParser.START_TAG, namespace, CATEGORIES);
            // Stays null until the first category, so an empty categories element yields null.
            ArrayList<IEntry> entries = null;
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equalsIgnoreCase(CATEGORY)) {
                    if (entries == null) {
                        entries = new ArrayList<IEntry>();
                    }
                    // A null from readCategory is added as an element.
                    entries.add(readCategory(parser));
                } else {
                    skip(parser);
                }
            }
            parser.require(XmlPullParser.END_TAG, namespace, CATEGORIES);
            return entries;
        } catch (XmlPullParserException e) {
            showLog("Read Category Exception " + e.toString());
        } catch (IOException e) {
            showLog("Read Category Exception " + e.toString());
        }
        return null;
    }

    protected IEntry readCategory(final XmlPullParser parser) {
        try {
            parser.require(XmlPullParser.START_TAG, namespace, CATEGORY);
            String name = parser.getAttributeValue(namespace, "title");
            CategoryVO category = new CategoryVO(name);
            ArrayList<PageVO> pages = null;
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                // The local variable that held the title is reused for child tag names, after the
                // title has already gone into CategoryVO.
                name = parser.getName();
                if (name.equalsIgnoreCase(PAGE)) {
                    if (pages == null) {
                        pages = new ArrayList<PageVO>();
                    }
                    PageVO page = readPage(parser);
                    // readPage returns null only after logging an XML or IO error; such pages are
                    // left out of the list instead of being stored as null.
                    if (page != null) {
                        // Each page keeps a reference back to the category that holds it.
                        page.categoryVO = category;
                        pages.add(page);
                    }
                } else {
                    skip(parser);
                }
            }
            parser.require(XmlPullParser.END_TAG, namespace, CATEGORY);
            // Pages are attached only after the loop, so a category with no page children gets a
            // null list.
            category.pages = pages;
            return category;
        } catch (XmlPullParserException e) {
            showLog("Read Page Exception " + e.toString());
        } catch (IOException e) {
            showLog("Read Page Exception " + e.toString());
        }
        return null;
    }

    protected PageVO readPage(final XmlPullParser parser) {
        try {
            parser.require(XmlPullParser.START_TAG, namespace, PAGE);
            String title = parser.getAttributeValue(namespace, "title");
            // As in readTopic, a missing or non-numeric id throws NumberFormatException up to
            // parse.
            int id = Integer.valueOf(parser.getAttributeValue(namespace, "id"));
            String thumbVertical = null;
            String thumbHorizontal = null;
            String dataVertical = null;
            String dataHorizontal = null;
            // With several thumb or data children, the values of the last one win.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equalsIgnoreCase(THUMB)) {
                    parser.require(XmlPullParser.START_TAG, namespace, THUMB);
                    // Each path is the base path plus the attribute; a missing attribute appends
                    // the text null.
                    thumbVertical = mBasePath + parser.getAttributeValue(namespace, "vertical");
                    thumbHorizontal = mBasePath + parser.getAttributeValue(namespace, "horizontal");
                    // nextTag followed by require means thumb must be empty apart from whitespace;
                    // a child element or text makes one of them throw, and readPage returns null.
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, namespace, THUMB);
                } else if (name.equalsIgnoreCase(DATA)) {
                    parser.require(XmlPullParser.START_TAG, namespace, DATA);
                    dataVertical = mBasePath + parser.getAttributeValue(namespace, "vertical");
                    dataHorizontal = mBasePath + parser.getAttributeValue(namespace, "horizontal");
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, namespace, DATA);
                } else {
                    skip(parser);
                }
            }
            parser.require(XmlPullParser.END_TAG, namespace, PAGE);
            // A ThumbVO and a DataPathVO are built even when thumb or data is absent, with null
            // paths in that case, and the ThumbVO src slot used by topics is left null here.
            return new PageVO(title, id, new ThumbVO(thumbVertical, thumbHorizontal, null),new DataPathVO(dataVertical, dataHorizontal));
        } catch (XmlPullParserException e) {
            showLog("Read Page Exception " + e.toString());
        } catch (IOException e) {
            showLog("Read Page Exception " + e.toString());
        }
        return null;
    }

    /**
     * Consumes the current element and all its descendants by counting depth from 1 at its start
     * tag: for <a><b/></a>, start b gives 2, end b gives 1 and end a gives 0, leaving the parser
     * on a's end tag. It must be called on a start tag, otherwise it throws IllegalStateException,
     * which none of the readers catch.
     */
    private void skip(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
