/*
 * Feeds XML strings through PublicationParser and PageParser and checks the value objects they
 * return. xml wraps a string as a UTF-8 byte stream, the form parse accepts. The tests cover
 * categories, pages and topics in a publication, null on malformed input, and the base-path prefix
 * each parser adds to relative paths. They also check a page document that holds one element of
 * each interactive kind, read into the groups of page.zones.
 */
package com.brisanor.android.cmn.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brisanor.android.cmn.models.interactivity.AttachedDocumentVO;
import com.brisanor.android.cmn.models.interactivity.GalleryVO;
import com.brisanor.android.cmn.models.interactivity.HyperLinkVO;
import com.brisanor.android.cmn.models.interactivity.ImageSequenceVO;
import com.brisanor.android.cmn.models.interactivity.PageLinkVO;
import com.brisanor.android.cmn.models.interactivity.ScrollViewVO;
import com.brisanor.android.cmn.models.interactivity.SoundVO;
import com.brisanor.android.cmn.models.interactivity.VideoVO;
import com.brisanor.android.cmn.models.interactivity.WebViewVO;
import com.brisanor.android.cmn.models.publication.CategoryVO;
import com.brisanor.android.cmn.models.publication.PageDataVO;
import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.models.publication.PublicationVO;
import com.brisanor.android.cmn.models.publication.ScopeVO;
import com.brisanor.android.cmn.models.publication.TopicVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void publicationParserReadsCategoriesAndTopics() {
        // The unknown element and its child must be skipped without ending the parse. Relative
        // thumb and data paths gain the "/base/" prefix, and each page must point back to the very
        // CategoryVO that holds it.
        PublicationVO publication = (PublicationVO) new PublicationParser("/base/").parse(xml(
                "<publication><unknown><x/></unknown>"
                        + "<categories><category title=\"News\">"
                        + "<page title=\"Cover\" id=\"1\"><thumb vertical=\"t1v.jpg\" horizontal=\"t1h.jpg\"/><data vertical=\"p1v.xml\" horizontal=\"p1h.xml\"/></page>"
                        + "<page title=\"Second\" id=\"2\"/>"
                        + "</category></categories>"
                        + "<topics><topic page=\"3\" title=\"Lead\" category=\"News\"><thumb src=\"topic.jpg\"/></topic></topics>"
                        + "</publication>"));
        CategoryVO category = (CategoryVO) publication.categories.get(0);
        assertEquals("News", category.title);
        // The second page has no thumb or data children, yet it still counts as a page.
        assertEquals(2, category.pages.size());
        PageVO page = category.pages.get(0);
        assertEquals("Cover", page.title);
        assertEquals(1, page.id);
        assertEquals("/base/t1v.jpg", page.thumbVO.vertical);
        assertEquals("/base/p1h.xml", page.dataPathVO.horizontal);
        assertSame(category, page.categoryVO);
        TopicVO topic = (TopicVO) publication.topics.get(0);
        assertEquals(3, topic.page);
        assertEquals("Lead", topic.title);
        assertEquals("/base/topic.jpg", topic.thumbVO.src);

        // A document cut off inside its first tag must return null, not throw.
        assertNull(new PublicationParser("/base/").parse(xml("<publication")));
    }

    @Test
    public void eachParserKeepsItsBasePathAndReadsEmptyDescription() {
        // The parsers built afterwards with "/second/" must not change the prefix used by these
        // earlier instances. The test fails if the base path is shared between parser objects.
        PageParser pageParser = new PageParser("/first/");
        PublicationParser publicationParser = new PublicationParser("/first/");
        new PageParser("/second/");
        new PublicationParser("/second/");
        PageDataVO page = (PageDataVO) pageParser.parse(xml(
                "<page><images><image src=\"a.jpg\"><description/></image><image src=\"b.jpg\"/></images></page>"));
        assertEquals(2, page.images.size());
        // An empty description element yields null, not an empty string. b.jpg has no description
        // element and is still read, with the prefix from this parser's base path.
        assertNull(page.images.get(0).description);
        assertEquals("/first/b.jpg", page.images.get(1).src);
        PublicationVO publication = (PublicationVO) publicationParser.parse(xml(
                "<publication><topics><topic page=\"1\" title=\"T\" category=\"C\"><thumb src=\"t.jpg\"/></topic></topics></publication>"));
        assertEquals("/first/t.jpg", ((TopicVO) publication.topics.get(0)).thumbVO.src);
    }

    @Test
    public void pageParserFillsEveryZone() {
        // Every zone gets the same common attributes and the same frame, so the asserts below can
        // pick any zone's values, such as a frame height of 40.
        String common = " uid=\"1\" id=\"2\" zOrder=\"3\" title=\"T\" icon=\"true\" interactive=\"true\"";
        String frame = "<frame x=\"1\" y=\"2\" width=\"30\" height=\"40\"/>";
        PageDataVO page = (PageDataVO) new PageParser("/base/").parse(xml(
                "<page>" + frame
                        + "<images><image src=\"bg.jpg\" width=\"10\" height=\"20\"><description>Sky</description></image></images>"
                        + "<webViews><webView" + common + " external=\"true\" url=\"http://x\">" + frame + "</webView></webViews>"
                        + "<videos><video" + common + " external=\"false\" src=\"v.mp4\" loop=\"true\" autoplay=\"false\" exclusivePlayback=\"true\" onStage=\"true\">" + frame + "</video></videos>"
                        + "<sounds><sound" + common + " external=\"true\" src=\"http://s.mp3\" loop=\"false\" autoplay=\"true\" exclusivePlayback=\"false\"><scope type=\"page range\" value=\"3-7\"/></sound>"
                        + "<sound" + common + " external=\"false\" src=\"s.mp3\" loop=\"false\" autoplay=\"true\" exclusivePlayback=\"false\"/></sounds>"
                        + "<scrollViews><scrollView" + common + " scrollsHorizontally=\"true\" scrollsVertically=\"false\" bounces=\"true\">" + frame
                        + "<contentSize width=\"300\" height=\"400\"/><content><image src=\"long.jpg\"/></content></scrollView></scrollViews>"
                        + "<imageSequences><imageSequence" + common + " initialIndex=\"1\" direction=\"horizontal\" onStage=\"false\" continuous=\"true\" accelerometerEnabled=\"false\">"
                        + "<images><image src=\"a.jpg\"/><image src=\"b.jpg\"/></images></imageSequence></imageSequences>"
                        + "<galleries><gallery" + common + " direction=\"vertical\" onStage=\"true\"><images><image src=\"g.jpg\"/></images></gallery></galleries>"
                        + "<attachedDocuments><attachedDocument" + common + " src=\"doc.pdf\"/></attachedDocuments>"
                        + "<pagelinks><pagelink" + common + " value=\"5\" target=\"_self\"/></pagelinks>"
                        + "<hyperlinks><hyperlink" + common + " url=\"coverpage://subscriptions/show\" target=\"_blank\"/></hyperlinks>"
                        + "</page>"));
        assertEquals(30, page.frameVO.width);
        assertEquals("/base/bg.jpg", page.images.get(0).src);
        assertEquals("Sky", page.images.get(0).description);
        // Nine groups are expected, one per zone list in the document. The test reads them by
        // index: web views 0, videos 1, sounds 2, scroll views 3, image sequences 4, galleries 5,
        // attached documents 6, page links 7, hyperlinks 8.
        assertEquals(9, page.zones.size());

        WebViewVO web = (WebViewVO) page.zones.get(0).get(0);
        assertEquals("http://x", web.url);
        assertTrue(web.external && web.icon && web.interactive);
        assertEquals(40, web.frameVO.height);
        VideoVO video = (VideoVO) page.zones.get(1).get(0);
        // This video has external="false", so its src gains the base path.
        assertEquals("/base/v.mp4", video.src);
        assertTrue(video.loop && video.exclusivePlayback && video.onStage);
        assertFalse(video.autoplay);
        // The sound with external="true" keeps its src as written, while the non-external s.mp3
        // gains the base path. The "page range" scope value "3-7" becomes from 3 and to 7.
        SoundVO externalSound = (SoundVO) page.zones.get(2).get(0);
        assertEquals("http://s.mp3", externalSound.src);
        assertEquals(ScopeVO.Type.PAGE_RANGE, externalSound.scopeVO.type);
        assertEquals(3, externalSound.scopeVO.from);
        assertEquals(7, externalSound.scopeVO.to);
        assertEquals("/base/s.mp3", ((SoundVO) page.zones.get(2).get(1)).src);
        ScrollViewVO scroll = (ScrollViewVO) page.zones.get(3).get(0);
        assertEquals(400, scroll.contentSizeVO.height);
        // The single image inside a scroll view's content gains the base path like any other
        // relative source.
        assertEquals("/base/long.jpg", scroll.contentVO.imageVO.src);
        assertTrue(scroll.scrollsHorizontally && scroll.bounces);
        ImageSequenceVO sequence = (ImageSequenceVO) page.zones.get(4).get(0);
        assertEquals(1, sequence.initialIndex);
        assertEquals(2, sequence.images.size());
        assertTrue(sequence.continuous);
        GalleryVO gallery = (GalleryVO) page.zones.get(5).get(0);
        assertEquals("vertical", gallery.direction);
        assertEquals("/base/g.jpg", gallery.images.get(0).src);
        assertEquals("/base/doc.pdf", ((AttachedDocumentVO) page.zones.get(6).get(0)).src);
        assertEquals(5, ((PageLinkVO) page.zones.get(7).get(0)).value);
        // A URL with a custom scheme must be kept verbatim, and the target string is stored
        // unchanged.
        HyperLinkVO link = (HyperLinkVO) page.zones.get(8).get(0);
        assertEquals("coverpage://subscriptions/show", link.url);
        assertEquals("_blank", link.target);
    }
}
