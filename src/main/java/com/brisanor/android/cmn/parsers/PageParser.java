/*
 * Turns one page's XML description into a PageDataVO by walking an XmlPullParser from the root
 * page element down through a set of nested readers. parse prepares the stream and hands off to
 * readPage, which dispatches on each child element's name. frame, stories and images fill single
 * fields. Each overlay group (webViews, videos, sounds and the rest) goes to a list reader that
 * calls a per-item reader and appends the resulting list to the page's zones. Every reader starts
 * on its element's START_TAG and returns with the parser on that element's END_TAG, which is what
 * lets each enclosing loop's next() move on to the following sibling. Local file references are
 * resolved by prefixing the base path given to the constructor, and most failures are logged and
 * turn into null results.
 */
package com.brisanor.android.cmn.parsers;

import com.brisanor.android.cmn.models.interactivity.AttachedDocumentVO;
import com.brisanor.android.cmn.models.interactivity.GalleryVO;
import com.brisanor.android.cmn.models.interactivity.HyperLinkVO;
import com.brisanor.android.cmn.models.interactivity.ImageSequenceVO;
import com.brisanor.android.cmn.models.interactivity.PageLinkVO;
import com.brisanor.android.cmn.models.interactivity.ScrollViewVO;
import com.brisanor.android.cmn.models.interactivity.SoundVO;
import com.brisanor.android.cmn.models.interactivity.VideoVO;
import com.brisanor.android.cmn.models.interactivity.WebViewVO;
import com.brisanor.android.cmn.models.publication.ContentSizeVO;
import com.brisanor.android.cmn.models.publication.ContentVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ImageVO;
import com.brisanor.android.cmn.models.publication.PageDataVO;
import com.brisanor.android.cmn.models.publication.ScopeVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * getParser and showLog are inherited from BaseParser; this class adds the page-specific element
 * handling and is reached through IParser.parse.
 */
public class PageParser extends BaseParser implements IParser {

	// We don't use namespaces
	private static final String ns = null;
	
	// Entities
	private static final String PAGE = "page";
	/**
	 * The dispatch loops compare these names with equalsIgnoreCase, while each reader's require()
	 * call compares them exactly.
	 */
	private static final String FRAME = "frame";
	private static final String SCOPE = "scope";
	private static final String DESCRIPTION = "description";
	private static final String IMAGE = "image";
	private static final String WEB_VIEW = "webView";
	private static final String VIDEO = "video";
	private static final String SOUND = "sound";
	private static final String SCROLL_VIEW = "scrollView";
	private static final String IMAGE_SEQUENCE = "imageSequence";
	private static final String GALLERY = "gallery";
	private static final String ATTACHED_DOCUMENT = "attachedDocument";
	private static final String PAGE_LINK = "pagelink";
	private static final String HYPER_LINK = "hyperlink";

	// Overlay-types
	private static final String STORIES = "stories";
	private static final String IMAGES = "images";
	private static final String WEB_VIEWS = "webViews";
	private static final String VIDEOS = "videos";
	private static final String SOUNDS = "sounds";
	private static final String SCROLL_VIEWS = "scrollViews";
	private static final String IMAGE_SEQUENCES = "imageSequences";
	private static final String GALLERIES = "galleries";
	private static final String ATTACHED_DOCUMENTS = "attachedDocuments";
	private static final String PAGE_LINKS = "pagelinks";
	private static final String HYPER_LINKS = "hyperlinks";
	
	// Used to build absolute paths for images and other referenced files
	private String mBasePath;
	
	/**
	 * The base path is prepended by plain string concatenation with no separator inserted, so any
	 * trailing separator must already be part of sBasePath.
	 */
	public PageParser(String sBasePath) {
		super();
		
		mBasePath = sBasePath;
	}

	@Override
	public IEntry parse(InputStream inputStream) {
		// Each call gets its parser from BaseParser and drives it over a single stream, from the
		// root element to its end.
		XmlPullParser parser = getParser();
		PageDataVO pageDataVO = null;
		
		try {
            // A null encoding lets the XmlPullParser work out the character encoding from the
            // stream itself.
            parser.setInput(inputStream, null);
            // nextTag skips the XML declaration and surrounding whitespace and stops on the root
            // START_TAG, which readPage then requires to be "page".
            parser.nextTag();
            pageDataVO = readPage(parser);
        }
		catch (XmlPullParserException e) {
        	showLog("Parse Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Parse Exception " + e.toString());
		}
		catch (Exception e) {
			// This catch-all is where NumberFormatException and NullPointerException from the
			// overlay readers end up, since those readers only catch XML and I/O errors. It is
			// also where IllegalStateException from skip lands, so one bad attribute anywhere
			// makes the whole page come back null.
			showLog("Page parse exception" + e.toString());
		}
		finally {
			try {
				// The stream is closed here whether parsing succeeded or not, so callers must not
				// reuse it after parse returns.
				inputStream.close();
			} catch (IOException e) {
				showLog("Parse Exception " + e.toString());
			}
		}

		// Null means either that parsing failed or that readPage returned null; callers get no
		// other error signal.
		return pageDataVO;
	}
	
	/**
	 * Reads from the root page START_TAG to its END_TAG. Scalar children fill fields of a new
	 * PageDataVO, and each overlay group adds one list to pageData.zones in document order.
	 */
	protected PageDataVO readPage(XmlPullParser parser) {
        try {
        	// Passing ns (null) to require means the namespace is not checked, only the event type
        	// and the name.
        	parser.require(XmlPullParser.START_TAG, ns, PAGE);
    		PageDataVO pageData = new PageDataVO();
    		
    		// Each child reader consumes its whole element and stops on that element's END_TAG, so
    		// the END_TAG that ends this loop is always page's own. Text and whitespace events
    		// fall through to continue.
    		while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(FRAME)) {
                    // A second frame, stories or images element overwrites the value from the
                    // first; only the last one is kept.
                    pageData.frameVO = readFrame(parser);
                }
                else if (sName.equalsIgnoreCase(STORIES)) {
                	pageData.stories = readStories(parser);
                }
                else if (sName.equalsIgnoreCase(IMAGES)) {
                	pageData.images = readImages(parser);
                }
                else if (sName.equalsIgnoreCase(WEB_VIEWS)) {
                	ArrayList<IEntry> zoneEntry = readWebViews(parser);
                	// The group readers create their list only when they meet a matching child, so
                	// an empty group such as an empty webViews element still appends a null entry
                	// here.
                	pageData.zones.add(zoneEntry);
                }
                else if (sName.equalsIgnoreCase(VIDEOS)) {
                	ArrayList<IEntry> zoneEntry = readVideos(parser);
                	pageData.zones.add(zoneEntry);
                }
                else if (sName.equalsIgnoreCase(SOUNDS)) {
                	ArrayList<IEntry> zoneEntry = readSounds(parser);
                	pageData.zones.add(zoneEntry);
                }
                else if (sName.equalsIgnoreCase(SCROLL_VIEWS)) {
                	ArrayList<IEntry> zoneEntry = readScrollViews(parser);
                	pageData.zones.add(zoneEntry);
                }
                else if (sName.equalsIgnoreCase(IMAGE_SEQUENCES)) {
                	ArrayList<IEntry> zoneEntry = readImageSequences(parser);
                	pageData.zones.add(zoneEntry);
                }
                else if (sName.equalsIgnoreCase(GALLERIES)) {
                	ArrayList<IEntry> zoneEntry = readGalleries(parser);
                	pageData.zones.add(zoneEntry);
                }
                else if (sName.equalsIgnoreCase(ATTACHED_DOCUMENTS)) {
                	ArrayList<IEntry> zoneEntry = readAttachedDocuments(parser);
                	pageData.zones.add(zoneEntry);
                }
                else if (sName.equalsIgnoreCase(PAGE_LINKS)) {
                	ArrayList<IEntry> zoneEntry = readPageLinks(parser);
                	pageData.zones.add(zoneEntry);
                }
                else if (sName.equalsIgnoreCase(HYPER_LINKS)) {
                	ArrayList<IEntry> zoneEntry = readHyperLinks(parser);
                	pageData.zones.add(zoneEntry);
                }
                else {
                    // Unknown elements are skipped with all of their descendants, so unrecognised
                    // markup does not break the loop's depth tracking.
                    skip(parser);
                }
    		}
    		
    		// After the loop the parser is on an END_TAG; this check confirms it belongs to page
    		// rather than to a mismatched element.
    		parser.require(XmlPullParser.END_TAG, ns, PAGE);
    		return pageData;
    	}
		catch (XmlPullParserException e) {
        	showLog("Read Page Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Page Exception " + e.toString());
		}
		
		// Reached only after a logged XML or I/O error; parse then returns this null unchanged.
		return null;
    }
	
	/**
	 * Reads an empty frame element's integer x, y, width and height attributes. Any missing or
	 * non-numeric value makes the whole frame fall back to (0, 0, 1, 1).
	 */
	protected FrameVO readFrame(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, FRAME);
			
			int x = 0;
			int y = 0;
			int width = 1;
			int height = 1;
			
			try {
				// Integer.valueOf throws NumberFormatException for a null (missing) attribute as
				// well as for text that is not a number, and the inner catch handles both.
				x = Integer.valueOf(parser.getAttributeValue(null, "x"));
				y = Integer.valueOf(parser.getAttributeValue(null, "y"));
				width = Integer.valueOf(parser.getAttributeValue(null, "width"));
				height = Integer.valueOf(parser.getAttributeValue(null, "height"));
			}
			catch (Exception e) {
				// Fall back to defaults if any attribute is missing or invalid
				x = 0;
				// height is assigned last, so a failure means height was never changed and keeps
				// its default of 1. For example, x="5" y="abc" sets x to 5, fails on y, is reset
				// to 0 here, and yields (0, 0, 1, 1).
				y = 0;
				width = 1;
			}
			
			// frame must have no child elements. If nextTag lands on a START_TAG instead of
			// frame's END_TAG, require throws, the error is logged, and null is returned.
			parser.nextTag();
			parser.require(XmlPullParser.END_TAG, ns, FRAME);
			
			return new FrameVO(x, y, width, height);
		}
		catch (XmlPullParserException e) {
        	showLog("Read Frame Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Frame Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Builds a ScopeVO from the type and value attributes of an empty scope element. Every
	 * exception is caught here, so a bad scope makes only this method return null and does not
	 * abort the enclosing sound.
	 */
	protected ScopeVO readScope(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, SCOPE);
			
			ScopeVO scopeVO = null;
			ScopeVO.Type type = ScopeVO.Type.NONE;
			// The NONE initial value is always replaced by the lookup result, and a failed lookup
			// is handled by the catch-all below.
			type = ScopeVO.valueOf(parser.getAttributeValue(null, "type"));
			String sValue = parser.getAttributeValue(null, "value");
			
			// For types other than the three cases listed, scopeVO stays null, but the element is
			// still consumed by the nextTag and require below.
			switch (type) {
				case PROJECT:
					// PROJECT ignores the value attribute entirely.
					scopeVO = new ScopeVO(type);
					break;
				case CATEGORY:
					scopeVO = new ScopeVO(type, sValue);
					break;
				case PAGE_RANGE:
					// A PAGE_RANGE value has the form "from-to". For example, "3-7" gives pages 3
					// and 7, and a single "3" gives 3 and 3.
					String[] sPages = sValue.split("-");
					if (sPages != null && sPages.length > 0) {
						// Only the first and last parts are used, so "2-4-6" gives 2 and 6. A null
						// value or a non-numeric part throws and is caught by the catch-all.
						scopeVO = new ScopeVO(type, Integer.valueOf(sPages[0]).intValue(), Integer.valueOf(sPages[sPages.length - 1]).intValue());
					}
			}
			
			// scope must be empty. nextTag has to reach scope's own END_TAG for require to pass.
			parser.nextTag();
			parser.require(XmlPullParser.END_TAG, ns, SCOPE);
			
			return scopeVO;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Scope Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Scope Exception " + e.toString());
		}
		catch (Exception e) {
        	// Catches NullPointerException and NumberFormatException from the value handling,
        	// along with any failure from the type lookup.
        	showLog("Read Scope Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Expects text-only content. next() moves onto the text, and nextTag() then moves to the
	 * closing tag; an empty element is already on it after next().
	 */
	protected String readDescription(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, DESCRIPTION);
			parser.next();
			String sDescription = parser.getText();
			if (parser.getEventType() != XmlPullParser.END_TAG) {
				parser.nextTag();
			}
			parser.require(XmlPullParser.END_TAG, ns, DESCRIPTION);
			return sDescription;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Description Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Description Exception " + e.toString());
		}
		
		return null;
	}
	
	protected ArrayList<IEntry> readStories(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, STORIES);
			
			// stories is expected to contain no child elements. Any child makes nextTag stop on a
			// START_TAG, require throws, and the exception is logged.
			parser.nextTag();
			parser.require(XmlPullParser.END_TAG, ns, STORIES);
			
			return null;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Stories Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Stories Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Collects every image child in order and skips other elements. The list is created on the
	 * first image, so a container with no image children yields null rather than an empty list.
	 */
	protected ArrayList<ImageVO> readImages(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, IMAGES);
			
			ArrayList<ImageVO> imageVOs = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(IMAGE)) {
                	if (imageVOs == null) {
                		imageVOs = new ArrayList<ImageVO>();
                	}
                	// readImage returns null after an XML or I/O error, and that null is added to
                	// the list as it is, so the list can hold null entries.
                	imageVOs.add(readImage(parser));
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, IMAGES);
			
			return imageVOs;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Images Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Images Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Reads one image element. The src attribute is resolved against the base path, width and
	 * height are optional, and frame and description children are optional.
	 */
	protected ImageVO readImage(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, IMAGE);
			
			String sFileName = parser.getAttributeValue(null, "src");
			// Every image src is treated as local and prefixed. A missing src becomes the text
			// "null" appended to the base path, as Java string concatenation gives.
			sFileName = mBasePath + sFileName;
			int width = 0;
			int height = 0;
			
			// A missing width or height stays 0. A present but non-numeric one throws
			// NumberFormatException, which this method does not catch.
			if (parser.getAttributeValue(null, "width") != null) {
				width = Integer.valueOf(parser.getAttributeValue(null, "width"));
			}
			
			if (parser.getAttributeValue(null, "height") != null) {
				height = Integer.valueOf(parser.getAttributeValue(null, "height"));
			}
			
			String sDescription = null;
			FrameVO frameVO = null;
			
			// Children can come in any order; a repeated frame or description keeps only the last
			// one read.
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(FRAME)) {
                	frameVO = readFrame(parser);
                }
                else if (sName.equalsIgnoreCase(DESCRIPTION)) {
                	sDescription = readDescription(parser);
                }
                else {
                    skip(parser);
                }
    		}
			
			// The loop only ends on an END_TAG at this level, so this confirms it is image's own
			// before the ImageVO is built.
			parser.require(XmlPullParser.END_TAG, ns, IMAGE);
			
			ImageVO imageVO = new ImageVO(sFileName, width, height, sDescription, frameVO);
			return imageVO;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Image Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Image Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Gathers webView children into a list, skipping anything else. As with the other group
	 * readers, the list stays null when no webView child is found.
	 */
	protected ArrayList<IEntry> readWebViews(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, WEB_VIEWS);
			
			ArrayList<IEntry> overlays = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(WEB_VIEW)) {
                	if (overlays == null) {
                		overlays = new ArrayList<IEntry>();
                	}
                	overlays.add(readWebView(parser));
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, WEB_VIEWS);
			
			return overlays;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Images Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Images Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Reads one webView's shared overlay attributes, its url, and an optional frame child.
	 */
	protected WebViewVO readWebView(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, WEB_VIEW);
			
			// uid and id are required: a missing or non-numeric value throws
			// NumberFormatException, which escapes through readWebViews and readPage to parse's
			// catch-all.
			int uid = Integer.valueOf(parser.getAttributeValue(null, "uid"));
			int id = Integer.valueOf(parser.getAttributeValue(null, "id"));
			int zOrder = 0;
			if (parser.getAttributeValue(null, "zOrder") != null) {
				zOrder = Integer.valueOf(parser.getAttributeValue(null, "zOrder"));
			}
			String sTitle = parser.getAttributeValue(null, "title");
			// icon and external are required: calling equalsIgnoreCase on a missing attribute
			// throws NullPointerException. interactive, by contrast, defaults to false when
			// absent.
			boolean icon = parser.getAttributeValue(null, "icon").equalsIgnoreCase("true");
			boolean interactive = false;
			if (parser.getAttributeValue(null, "interactive") != null) {
				interactive = parser.getAttributeValue(null, "interactive").equalsIgnoreCase("true");
			}
			
			boolean external = parser.getAttributeValue(null, "external").equalsIgnoreCase("true");
			String url = parser.getAttributeValue(null, "url");
			// Only local pages get the base path. With base "/pub/", url "p3.html" and
			// external="false", url becomes "/pub/p3.html"; with external="true" it stays
			// "p3.html".
			if (!external) {
				url = mBasePath + url;
			}
			
			FrameVO frameVO = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(FRAME)) {
                	frameVO = readFrame(parser);
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, WEB_VIEW);
			
			// The constructor takes the shared overlay fields; the type-specific values are
			// assigned afterwards, once the frame child has been read.
			WebViewVO webView = new WebViewVO(uid, id, zOrder, sTitle, icon, interactive);
			webView.url = url;
			webView.external = external;
			webView.frameVO = frameVO;

			return webView;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Image Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Image Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Gathers video children into a list that is created on the first match, so the result is null
	 * when there are none.
	 */
	protected ArrayList<IEntry> readVideos(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, VIDEOS);
			
			ArrayList<IEntry> overlays = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(VIDEO)) {
                	if (overlays == null) {
                		overlays = new ArrayList<IEntry>();
                	}
                	overlays.add(readVideo(parser));
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, VIDEOS);
			
			return overlays;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Images Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Images Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Reads one video: shared overlay attributes, a src that is resolved like a webView url,
	 * playback flags, and an optional frame child.
	 */
	protected VideoVO readVideo(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, VIDEO);
			
			int uid = Integer.valueOf(parser.getAttributeValue(null, "uid"));
			int id = Integer.valueOf(parser.getAttributeValue(null, "id"));
			int zOrder = 0;
			if (parser.getAttributeValue(null, "zOrder") != null) {
				zOrder = Integer.valueOf(parser.getAttributeValue(null, "zOrder"));
			}
			String sTitle = parser.getAttributeValue(null, "title");
			boolean icon = parser.getAttributeValue(null, "icon").equalsIgnoreCase("true");
			boolean interactive = false;
			if (parser.getAttributeValue(null, "interactive") != null) {
				interactive = parser.getAttributeValue(null, "interactive").equalsIgnoreCase("true");
			}
			
			boolean external = parser.getAttributeValue(null, "external").equalsIgnoreCase("true");
			String src = parser.getAttributeValue(null, "src");
			// A local src is prefixed with the base path; an external one is kept exactly as
			// written.
			if (!external) {
				src = mBasePath + src;
			}
			
			// loop, autoplay, exclusivePlayback and onStage are all required; a missing one throws
			// NullPointerException, which reaches parse and makes the whole page null.
			boolean loop = parser.getAttributeValue(null, "loop").equalsIgnoreCase("true");
			boolean autoplay = parser.getAttributeValue(null, "autoplay").equalsIgnoreCase("true");
			boolean exclusivePlayback = parser.getAttributeValue(null, "exclusivePlayback").equalsIgnoreCase("true");
			boolean onStage = parser.getAttributeValue(null, "onStage").equalsIgnoreCase("true");
			
			FrameVO frameVO = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(FRAME)) {
                	frameVO = readFrame(parser);
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, VIDEO);
			
			VideoVO video = new VideoVO(uid, id, zOrder, sTitle, icon, interactive);
			video.src = src;
			video.external = external;
			video.loop = loop;
			video.autoplay = autoplay;
			video.exclusivePlayback = exclusivePlayback;
			video.onStage = onStage;
			video.frameVO = frameVO;
			
			return video;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Image Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Image Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Gathers sound children into a list that is created on the first match, so the result is null
	 * when there are none.
	 */
	protected ArrayList<IEntry> readSounds(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, SOUNDS);
			
			ArrayList<IEntry> overlays = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(SOUND)) {
                	if (overlays == null) {
                		overlays = new ArrayList<IEntry>();
                	}
                	overlays.add(readSound(parser));
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, SOUNDS);
			
			return overlays;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Images Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Images Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Reads one sound: shared overlay attributes, src and playback flags, plus optional scope and
	 * frame children.
	 */
	protected SoundVO readSound(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, SOUND);
			
			int uid = Integer.valueOf(parser.getAttributeValue(null, "uid"));
			int id = Integer.valueOf(parser.getAttributeValue(null, "id"));
			int zOrder = 0;
			if (parser.getAttributeValue(null, "zOrder") != null) {
				zOrder = Integer.valueOf(parser.getAttributeValue(null, "zOrder"));
			}
			String sTitle = parser.getAttributeValue(null, "title");
			// The raw src is kept here and only resolved after the child loop, using the same
			// external rule that readVideo applies.
			String sSrc = parser.getAttributeValue(null, "src");
			boolean icon = parser.getAttributeValue(null, "icon").equalsIgnoreCase("true");
			boolean interactive = false;
			if (parser.getAttributeValue(null, "interactive") != null) {
				interactive = parser.getAttributeValue(null, "interactive").equalsIgnoreCase("true");
			}
			
			boolean external = parser.getAttributeValue(null, "external").equalsIgnoreCase("true");
			boolean loop = parser.getAttributeValue(null, "loop").equalsIgnoreCase("true");
			boolean autoplay = parser.getAttributeValue(null, "autoplay").equalsIgnoreCase("true");
			boolean exclusivePlayback = parser.getAttributeValue(null, "exclusivePlayback").equalsIgnoreCase("true");
			
			FrameVO frameVO = null;
			ScopeVO scopeVO = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                // readScope swallows its own errors, so a bad scope leaves scopeVO null while the
                // sound itself is still built.
                if (sName.equalsIgnoreCase(SCOPE)) {
                	scopeVO = readScope(parser);
                }
                else if (sName.equalsIgnoreCase(FRAME)) {
                	frameVO = readFrame(parser);
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, SOUND);
			
			SoundVO sound = new SoundVO(uid, id, zOrder, sTitle, icon, interactive);
			// With external="false" and base "/pub/", src "a.mp3" becomes "/pub/a.mp3"; with
			// external="true" it is stored unchanged.
			sound.src = (external) ? sSrc : mBasePath + sSrc;
			sound.external = external;
			sound.loop = loop;
			sound.autoplay = autoplay;
			sound.exclusivePlayback = exclusivePlayback;
			sound.frameVO = frameVO;
			sound.scopeVO = scopeVO;

			return sound;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Image Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Image Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Gathers scrollView children into a list that is created on the first match, so the result is
	 * null when there are none.
	 */
	protected ArrayList<IEntry> readScrollViews(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, SCROLL_VIEWS);
			
			ArrayList<IEntry> overlays = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(SCROLL_VIEW)) {
                	if (overlays == null) {
                		overlays = new ArrayList<IEntry>();
                	}
                	overlays.add(readScrollView(parser));
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, SCROLL_VIEWS);
			
			return overlays;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Images Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Images Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Reads one scrollView: shared overlay attributes, scroll flags, and optional frame,
	 * contentSize and content children.
	 */
	protected ScrollViewVO readScrollView(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, SCROLL_VIEW);
			
			int uid = Integer.valueOf(parser.getAttributeValue(null, "uid"));
			int id = Integer.valueOf(parser.getAttributeValue(null, "id"));
			int zOrder = 0;
			if (parser.getAttributeValue(null, "zOrder") != null) {
				zOrder = Integer.valueOf(parser.getAttributeValue(null, "zOrder"));
			}
			String sTitle = parser.getAttributeValue(null, "title");
			boolean icon = parser.getAttributeValue(null, "icon").equalsIgnoreCase("true");
			boolean interactive = false;
			if (parser.getAttributeValue(null, "interactive") != null) {
				interactive = parser.getAttributeValue(null, "interactive").equalsIgnoreCase("true");
			}
			
			// scrollsHorizontally, scrollsVertically and bounces are required; a missing one
			// throws NullPointerException.
			boolean scrollsHorizontally = parser.getAttributeValue(null, "scrollsHorizontally").equalsIgnoreCase("true");
			boolean scrollsVertically = parser.getAttributeValue(null, "scrollsVertically").equalsIgnoreCase("true");
			boolean bounces = parser.getAttributeValue(null, "bounces").equalsIgnoreCase("true");
			
			FrameVO frameVO = null;
			ContentSizeVO contentSizeVO = null;
			ContentVO contentVO = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(FRAME)) {
                	frameVO = readFrame(parser);
                }
                else if (sName.equalsIgnoreCase("contentSize")) {
                	// contentSize is handled inline. Both width and height are required integers,
                	// and a missing or non-numeric one throws NumberFormatException.
                	int cWidth = Integer.valueOf(parser.getAttributeValue(null, "width"));
        			int cHeight = Integer.valueOf(parser.getAttributeValue(null, "height"));
        			contentSizeVO = new ContentSizeVO(cWidth, cHeight);
        			// Moves to contentSize's END_TAG, which requires the element to be empty, so
        			// that the loop's next() continues with the following sibling.
        			parser.nextTag();
                }
                else if (sName.equalsIgnoreCase("content")) {
                	// content is expected to wrap exactly one image element. nextTag moves onto
                	// the image START_TAG that readImage requires.
                	parser.nextTag();
                	// If the first child is not an image, readImage's require fails, readImage
                	// returns null, and the ContentVO wraps null.
                	contentVO = new ContentVO(readImage(parser));
                	// After readImage stops on the image END_TAG, this nextTag moves to content's
                	// END_TAG, keeping the loop's depth in step.
                	parser.nextTag();
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, SCROLL_VIEW);
			
			ScrollViewVO scrollView = new ScrollViewVO(uid, id, zOrder, sTitle, icon, interactive);
			scrollView.scrollsHorizontally = scrollsHorizontally;
			scrollView.scrollsVertically = scrollsVertically;
			scrollView.bounces = bounces;
			scrollView.frameVO = frameVO;
			scrollView.contentSizeVO = contentSizeVO;
			scrollView.contentVO = contentVO;

			return scrollView;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Image Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Image Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Gathers imageSequence children into a list that is created on the first match, so the result
	 * is null when there are none.
	 */
	protected ArrayList<IEntry> readImageSequences(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, IMAGE_SEQUENCES);
			
			ArrayList<IEntry> overlays = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(IMAGE_SEQUENCE)) {
                	if (overlays == null) {
                		overlays = new ArrayList<IEntry>();
                	}
                	overlays.add(readImageSequence(parser));
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, IMAGE_SEQUENCES);
			
			return overlays;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Images Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Images Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Reads one imageSequence: overlay attributes, playback settings, an optional frame, and a
	 * nested images list.
	 */
	protected ImageSequenceVO readImageSequence(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, IMAGE_SEQUENCE);
			
			int uid = Integer.valueOf(parser.getAttributeValue(null, "uid"));
			int id = Integer.valueOf(parser.getAttributeValue(null, "id"));
			// initialIndex is required; unlike zOrder it has no default when absent.
			int initialIndex = Integer.valueOf(parser.getAttributeValue(null, "initialIndex"));
			int zOrder = 0;
			if (parser.getAttributeValue(null, "zOrder") != null) {
				zOrder = Integer.valueOf(parser.getAttributeValue(null, "zOrder"));
			}
			String sTitle = parser.getAttributeValue(null, "title");
			String sDirection = parser.getAttributeValue(null, "direction");
			boolean icon = parser.getAttributeValue(null, "icon").equalsIgnoreCase("true");
			boolean interactive = false;
			if (parser.getAttributeValue(null, "interactive") != null) {
				interactive = parser.getAttributeValue(null, "interactive").equalsIgnoreCase("true");
			}
			
			boolean onStage = parser.getAttributeValue(null, "onStage").equalsIgnoreCase("true");
			boolean continuous = parser.getAttributeValue(null, "continuous").equalsIgnoreCase("true");
			// onStage, continuous and accelerometerEnabled are all required; a missing one throws
			// NullPointerException.
			boolean accelerometerEnabled = parser.getAttributeValue(null, "accelerometerEnabled").equalsIgnoreCase("true");
			
			FrameVO frameVO = null;
			ArrayList<ImageVO> images = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(FRAME)) {
                	frameVO = readFrame(parser);
                }
                else if (sName.equalsIgnoreCase(IMAGES)) {
                	// The nested images are read by the same readImages used at page level, so
                	// each src is prefixed with the base path, and an empty images element leaves
                	// images null.
                	images = readImages(parser);
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, IMAGE_SEQUENCE);
			
			ImageSequenceVO imageSequence = new ImageSequenceVO(uid, id, zOrder, sTitle, icon, interactive);
			imageSequence.initialIndex = initialIndex;
			imageSequence.direction = sDirection;
			imageSequence.onStage = onStage;
			imageSequence.continuous = continuous;
			imageSequence.accelerometerEnabled = accelerometerEnabled;
			imageSequence.frameVO = frameVO;
			imageSequence.images = images;
			
			return imageSequence;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Image Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Image Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Gathers gallery children into a list that is created on the first match, so the result is
	 * null when there are none.
	 */
	protected ArrayList<IEntry> readGalleries(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, GALLERIES);
			
			ArrayList<IEntry> overlays = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(GALLERY)) {
                	if (overlays == null) {
                		overlays = new ArrayList<IEntry>();
                	}
                	overlays.add(readGallery(parser));
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, GALLERIES);
			
			return overlays;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Images Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Images Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Reads one gallery: overlay attributes, direction, onStage, an optional frame, and a nested
	 * images list read the same way as for imageSequence.
	 */
	protected GalleryVO readGallery(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, GALLERY);
			
			int uid = Integer.valueOf(parser.getAttributeValue(null, "uid"));
			int id = Integer.valueOf(parser.getAttributeValue(null, "id"));
			int zOrder = 0;
			if (parser.getAttributeValue(null, "zOrder") != null) {
				zOrder = Integer.valueOf(parser.getAttributeValue(null, "zOrder"));
			}
			String sTitle = parser.getAttributeValue(null, "title");
			String sDirection = parser.getAttributeValue(null, "direction");
			boolean icon = parser.getAttributeValue(null, "icon").equalsIgnoreCase("true");
			boolean interactive = false;
			if (parser.getAttributeValue(null, "interactive") != null) {
				interactive = parser.getAttributeValue(null, "interactive").equalsIgnoreCase("true");
			}
			
			// onStage is required; a missing one throws NullPointerException.
			boolean onStage = parser.getAttributeValue(null, "onStage").equalsIgnoreCase("true");
			
			FrameVO frameVO = null;
			ArrayList<ImageVO> images = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(FRAME)) {
                	frameVO = readFrame(parser);
                }
                else if (sName.equalsIgnoreCase(IMAGES)) {
                	images = readImages(parser);
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, GALLERY);
			
			GalleryVO gallery = new GalleryVO(uid, id, zOrder, sTitle, icon, interactive);
			gallery.direction = sDirection;
			gallery.onStage = onStage;
			gallery.frameVO = frameVO;
			gallery.images = images;
			
			return gallery;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Image Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Image Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Gathers attachedDocument children into a list that is created on the first match, so the
	 * result is null when there are none.
	 */
	protected ArrayList<IEntry> readAttachedDocuments(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, ATTACHED_DOCUMENTS);
			
			ArrayList<IEntry> overlays = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(ATTACHED_DOCUMENT)) {
                	if (overlays == null) {
                		overlays = new ArrayList<IEntry>();
                	}
                	overlays.add(readAttachedDocument(parser));
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, ATTACHED_DOCUMENTS);
			
			return overlays;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Images Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Images Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Reads one attachedDocument: overlay attributes, a src path, and an optional frame child.
	 */
	protected AttachedDocumentVO readAttachedDocument(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, ATTACHED_DOCUMENT);
			
			int uid = Integer.valueOf(parser.getAttributeValue(null, "uid"));
			int id = Integer.valueOf(parser.getAttributeValue(null, "id"));
			int zOrder = 0;
			if (parser.getAttributeValue(null, "zOrder") != null) {
				zOrder = Integer.valueOf(parser.getAttributeValue(null, "zOrder"));
			}
			String sTitle = parser.getAttributeValue(null, "title");
			// Unlike webView, video and sound, there is no external flag here: src is always
			// prefixed with the base path.
			String sPath = mBasePath + parser.getAttributeValue(null, "src");
			boolean icon = parser.getAttributeValue(null, "icon").equalsIgnoreCase("true");
			boolean interactive = false;
			if (parser.getAttributeValue(null, "interactive") != null) {
				interactive = parser.getAttributeValue(null, "interactive").equalsIgnoreCase("true");
			}
			
			FrameVO frameVO = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(FRAME)) {
                	frameVO = readFrame(parser);
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, ATTACHED_DOCUMENT);
			
			AttachedDocumentVO attachedDocument = new AttachedDocumentVO(uid, id, zOrder, sTitle, icon, interactive);
			attachedDocument.src = sPath;
			attachedDocument.frameVO = frameVO;
			
			return attachedDocument;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Image Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Image Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Gathers pagelink children into a list that is created on the first match, so the result is
	 * null when there are none.
	 */
	protected ArrayList<IEntry> readPageLinks(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, PAGE_LINKS);
			
			ArrayList<IEntry> overlays = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(PAGE_LINK)) {
                	if (overlays == null) {
                		overlays = new ArrayList<IEntry>();
                	}
                	overlays.add(readPageLink(parser));
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, PAGE_LINKS);
			
			return overlays;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Images Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Images Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Reads one pagelink: overlay attributes, an integer value, a target string, and an optional
	 * frame child.
	 */
	protected PageLinkVO readPageLink(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, PAGE_LINK);
			
			int uid = Integer.valueOf(parser.getAttributeValue(null, "uid"));
			int id = Integer.valueOf(parser.getAttributeValue(null, "id"));
			int zOrder = 0;
			if (parser.getAttributeValue(null, "zOrder") != null) {
				zOrder = Integer.valueOf(parser.getAttributeValue(null, "zOrder"));
			}
			// value is a required integer; a missing or non-numeric value throws
			// NumberFormatException, which reaches parse.
			int value = Integer.valueOf(parser.getAttributeValue(null, "value"));
			String sTitle = parser.getAttributeValue(null, "title");
			String sTarget = parser.getAttributeValue(null, "target");
			boolean icon = parser.getAttributeValue(null, "icon").equalsIgnoreCase("true");
			boolean interactive = false;
			if (parser.getAttributeValue(null, "interactive") != null) {
				interactive = parser.getAttributeValue(null, "interactive").equalsIgnoreCase("true");
			}
			
			FrameVO frameVO = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(FRAME)) {
                	frameVO = readFrame(parser);
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, PAGE_LINK);
			
			PageLinkVO pageLink = new PageLinkVO(uid, id, zOrder, sTitle, icon, interactive);
			pageLink.value = value;
			pageLink.target = sTarget;
			pageLink.frameVO = frameVO;
			
			return pageLink;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Image Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Image Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Gathers hyperlink children into a list that is created on the first match, so the result is
	 * null when there are none.
	 */
	protected ArrayList<IEntry> readHyperLinks(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, HYPER_LINKS);
			
			ArrayList<IEntry> overlays = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(HYPER_LINK)) {
                	if (overlays == null) {
                		overlays = new ArrayList<IEntry>();
                	}
                	overlays.add(readHyperLink(parser));
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, HYPER_LINKS);
			
			return overlays;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Images Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Images Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Reads one hyperlink: overlay attributes, url, target, and an optional frame child.
	 */
	protected HyperLinkVO readHyperLink(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, HYPER_LINK);
			
			int uid = Integer.valueOf(parser.getAttributeValue(null, "uid"));
			int id = Integer.valueOf(parser.getAttributeValue(null, "id"));
			int zOrder = 0;
			if (parser.getAttributeValue(null, "zOrder") != null) {
				zOrder = Integer.valueOf(parser.getAttributeValue(null, "zOrder"));
			}
			String sTitle = parser.getAttributeValue(null, "title");
			// The url is stored exactly as written and is never combined with the base path, and
			// target is kept as a plain string.
			String sUrl = parser.getAttributeValue(null, "url");
			String sTarget = parser.getAttributeValue(null, "target");
			boolean icon = parser.getAttributeValue(null, "icon").equalsIgnoreCase("true");
			boolean interactive = false;
			if (parser.getAttributeValue(null, "interactive") != null) {
				interactive = parser.getAttributeValue(null, "interactive").equalsIgnoreCase("true");
			}
			
			FrameVO frameVO = null;
			
			while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String sName = parser.getName();
                
                if (sName.equalsIgnoreCase(FRAME)) {
                	frameVO = readFrame(parser);
                }
                else {
                    skip(parser);
                }
    		}
			
			parser.require(XmlPullParser.END_TAG, ns, HYPER_LINK);
			
			HyperLinkVO hyperLink = new HyperLinkVO(uid, id, zOrder, sTitle, icon, interactive);
			hyperLink.url = sUrl;
			hyperLink.target = sTarget;
			hyperLink.frameVO = frameVO;
			
			return hyperLink;
		}
		catch (XmlPullParserException e) {
        	showLog("Read Image Exception " + e.toString());
        } 
		catch (IOException e) {
        	showLog("Read Image Exception " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Consumes the current element and all its descendants by counting nesting depth, and leaves
	 * the parser on that element's own END_TAG so the caller's next() moves past it.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            // The caller must be on a START_TAG. This IllegalStateException is not caught by the
            // read methods and propagates to parse's catch-all.
            throw new IllegalStateException();
        }
        
        // Depth starts at 1 for the element already entered and reaches 0 only at its matching
        // END_TAG.
        int depth = 1;
        
        while (depth != 0) {
            // For a skipped element holding one empty child b: the START_TAG of b raises depth to
            // 2, the END_TAG of b lowers it to 1, and the skipped element's own END_TAG brings it
            // to 0. Text events change nothing.
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth --;
                    break;
                case XmlPullParser.START_TAG:
                    depth ++;
            }
        }
    }
}
