/*
 * Builds an info dialog that shows a device identifier and, for application configurations,
 * renders content described by a small XML markup that a subclass supplies. onCreateView gets the
 * layout from the base class and pads the scroll view for system bars. It then wires a long press
 * on the device ID to the clipboard and hides the send overlay before either returning early or
 * setting up the footer and walking the XML with a pull parser. At each parser event getActualTag,
 * getTag and checkTag match the current start tag against six known names. The matching populate
 * method turns its attributes and text into a label, rule or action button, which is followed by a
 * spacer.
 */
package com.brisanor.android.cmn.ui.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.brisanor.android.cmn.events.InfoScreenCloseEvent;
import com.brisanor.android.cmn.ui.InfoScreenActionButton;
import com.brisanor.android.cmn.utils.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseInfoScreenDialogFragment extends BaseDialogFragment {
	public static final String DEVICE_ID_CLIPBOARD_KEY = "device_id_clipboard_key";

	/**
	 * Returned by getActualTag for text, end tags and unknown tags; onCreateView's switch has no
	 * case for it, so such events add nothing.
	 */
	private static final int NONE = -1;
	private static final int H1 = 1;
	private static final int H2 = 2;
	private static final int HR = 3;
	private static final int WEB_PAGE = 4;
	private static final int EMAIL = 5;
	private static final int PHONE = 6;

	/**
	 * A null namespace makes require and getAttributeValue match by name regardless of namespace,
	 * which fits the parser having namespace processing switched off.
	 */
	private static final String ns = null;

	/**
	 * Order in which getActualTag tries the codes; each maps to a distinct element name, so at
	 * most one can match a given event.
	 */
	private int[] tags = new int[]{H1, H2, HR, WEB_PAGE, EMAIL, PHONE};

	/**
	 * Looked up in onCreateView; hideSendOverlay and showSendOverlay dereference it, so they need
	 * onCreateView to have run and the layout to contain send_overlay.
	 */
	protected RelativeLayout mSendOverlay;

	@Override
	public void close(boolean intentional) {
		super.close(intentional);

		// Only an intentional close posts the event; other closes just run the base behaviour.
		if (intentional)
			EventBus.getDefault().post(new InfoScreenCloseEvent());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The background is set only when the fragment has a dialog window and the drawable
		// resource resolves; otherwise the default window background stays.
		if (getDialog() != null) {
			Object background = ResourcesUtil.getResource(getContext(), "white_dialog_background", ResourcesUtil.Type.DRAWABLE);
			if (background != null)
				getDialog().getWindow().setBackgroundDrawable((Drawable)background);
		}
	}

	@Override
	protected int getLayoutResId() {
		return ResourcesUtil.getResId(getContext(), "info_screen_dialog_layout", ResourcesUtil.Type.LAYOUT);
	}

	/**
	 * Falls back to false when the boolean resource cannot be resolved.
	 */
	protected boolean isLargeLayout() {
		Object isLargeLayout = ResourcesUtil.getResource(getContext(), "is_large_layout", ResourcesUtil.Type.BOOLEAN);

		if (isLargeLayout != null)
			return (Boolean)isLargeLayout;

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		ScrollView scrollView = (ScrollView)view.findViewById(ResourcesUtil.getResId(getContext(), "info_screen_scroll_view", ResourcesUtil.Type.ID));

		if (scrollView != null) {
			// Pads only the bottom by the system bar height, for example 48 px of navigation bar
			// gives bottom padding 48 and zero on the other sides, then consumes the insets so
			// children do not pad again.
			ViewCompat.setOnApplyWindowInsetsListener(scrollView, (v, windowInsets) -> {
				Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(0, 0, 0, bars.bottom);

				return WindowInsetsCompat.CONSUMED;
			});
		}

		final LinearLayout contentLayout = (LinearLayout)view.findViewById(ResourcesUtil.getResId(getContext(), "info_screen_content_layout", ResourcesUtil.Type.ID));
		final TextView deviceID = (TextView)view.findViewById(ResourcesUtil.getResId(getContext(), "info_screen_device_id", ResourcesUtil.Type.ID));

		deviceID.setText(String.format("Device ID: %s", getDeviceIdentifier()));
		deviceID.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The label reads "Device ID: <id>", so the copied value is everything after the
				// first colon, leading space included.
				copyToClipboard(DEVICE_ID_CLIPBOARD_KEY, getDeviceID(((TextView)v).getText().toString()));
				return true;
			}
		});

		mSendOverlay = (RelativeLayout) view.findViewById(ResourcesUtil.getResId(getContext(), "send_overlay", ResourcesUtil.Type.ID));
		hideSendOverlay();

		// Non-application configurations show only the device ID; the footer and the XML content
		// are skipped.
		if (!isApplicationConfiguration())
			return view;

		TextView footer = (TextView) view.findViewById(ResourcesUtil.getResId(getContext(), "info_screen_footer_layout", ResourcesUtil.Type.ID));

		if (footer != null) {
			// White-labeled builds hide the footer; otherwise tapping it opens the vendor page in
			// a browser.
			if (isWhiteLabeled()) {
				footer.setVisibility(View.GONE);
			} else {
				footer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW);
						myIntent.setData(Uri.parse("http://www.infoscreen-vendor.example/"));

						startActivity(myIntent);
					}
				});
			}
		}

		final String infoXML = getInfoXML();

		try {
			XmlPullParser parser = Xml.newPullParser();
			// getBytes uses the platform default charset, and the null encoding passed to setInput
			// lets the parser detect it.
			InputStream stream = new ByteArrayInputStream(infoXML.getBytes());

			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			// Each recognised tag becomes a view in the content layout, followed by a gap
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				View elementView = null;

				// Each populate method that reads text calls nextText, which leaves the parser on
				// the element's end tag, so the loop's next call resumes after that element; hr
				// reads nothing and its end tag is skipped as NONE.
				switch (getActualTag(parser)) {
					case H1:
						elementView = populateH1Label(parser);
						break;
					case H2:
						elementView = populateH2Label(parser);
						break;
					case HR:
						elementView = populateHorizontalRule();
						break;
					case WEB_PAGE:
						elementView = populateWebpageButton(parser);
						break;
					case EMAIL:
						elementView = populateEmailButton(parser);
						break;
					case PHONE:
						elementView = populatePhoneButton(parser);
						break;
				}

				if (elementView != null) {
					contentLayout.addView(elementView);
					contentLayout.addView(populateVerticalGap());

					continue;
				}
			}

			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	protected void hideSendOverlay() {
		mSendOverlay.setVisibility(View.GONE);
	}

	protected void showSendOverlay() {
		mSendOverlay.setVisibility(View.VISIBLE);
	}

	/**
	 * Tries every code and keeps the last one whose name matches the current start tag, or NONE
	 * when none does.
	 */
	protected int getActualTag(XmlPullParser parser) {
		int tag = NONE;

		for (int candidate : tags) {
			if (getTag(parser, candidate)) {
				tag = candidate;
			}
		}

		return tag;
	}

	protected boolean getTag(XmlPullParser parser, int tag) {
		boolean isCorrectTag = false;

		switch (tag) {
			case H1:
				isCorrectTag = checkTag(parser, "h1");
				break;
			case H2:
				isCorrectTag = checkTag(parser, "h2");
				break;
			case HR:
				isCorrectTag = checkTag(parser, "hr");
				break;
			case WEB_PAGE:
				isCorrectTag = checkTag(parser, "webpage");
				break;
			case EMAIL:
				isCorrectTag = checkTag(parser, "email");
				break;
			case PHONE:
				isCorrectTag = checkTag(parser, "phone");
				break;
		}

		return isCorrectTag;
	}

	/**
	 * require throws unless the current event is a START_TAG with exactly this name; the exception
	 * is turned into false, so the parameter is a full element name, not a prefix.
	 */
	protected boolean checkTag(XmlPullParser parser, String prefix) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, prefix);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The same style resource serves as default style and text appearance; nextText reads the
	 * element's text, and on failure the label is still returned, just empty.
	 */
	protected View populateH1Label(XmlPullParser parser) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView h1Label = new TextView(getActivity(), null, ResourcesUtil.getResId(getContext(), "DialogH1Text", ResourcesUtil.Type.STYLE));

		h1Label.setTextAppearance(getActivity(), ResourcesUtil.getResId(getContext(), "DialogH1Text", ResourcesUtil.Type.STYLE));

		h1Label.setLayoutParams(params);

		try {
			String text = parser.nextText();
			h1Label.setText(text);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return h1Label;
	}

	protected View populateH2Label(XmlPullParser parser) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView h2Label = new TextView(getActivity(), null, ResourcesUtil.getResId(getContext(), "DialogH2Text", ResourcesUtil.Type.STYLE));

		h2Label.setTextAppearance(getActivity(), ResourcesUtil.getResId(getContext(), "DialogH2Text", ResourcesUtil.Type.STYLE));

		h2Label.setLayoutParams(params);

		try {
			String text = parser.nextText();
			h2Label.setText(text);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return h2Label;
	}

	/**
	 * Consumes nothing from the parser; the rule is full width with height and color taken from
	 * dimension and color resources.
	 */
	protected View populateHorizontalRule() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(ResourcesUtil.getResId(getContext(), "info_screen_horizontal_rule_height", ResourcesUtil.Type.DIMENSION)));
		RelativeLayout horizontalRule = new RelativeLayout(getActivity());
		int colorResId = ResourcesUtil.getResId(getContext(), "info_screen_horizontal_rule_color", ResourcesUtil.Type.COLOR);

		horizontalRule.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));

		horizontalRule.setLayoutParams(params);

		return horizontalRule;
	}

	/**
	 * An empty full-width view added after every rendered element to space them by the configured
	 * dimension.
	 */
	protected View populateVerticalGap() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(ResourcesUtil.getResId(getContext(), "info_screen_buttons_group_vertical_gap", ResourcesUtil.Type.DIMENSION)));
		RelativeLayout verticalGap = new RelativeLayout(getActivity());

		verticalGap.setLayoutParams(params);

		return verticalGap;
	}

	protected View populatePhoneButton(XmlPullParser parser) {
		final InfoScreenActionButton button = new InfoScreenActionButton(getActivity(), null, 0);

		button.setIcon(ResourcesUtil.getResId(getContext(), "ic_phone", ResourcesUtil.Type.DRAWABLE));
		button.setLayoutParams(getButtonLayout());

		// Attributes must be read before nextText, because afterwards the parser sits on the end
		// tag where the start tag's attributes are no longer available; a missing attribute yields
		// null.
		final String number = parser.getAttributeValue(ns, "number");

		try {
			String text = parser.nextText();
			button.setText(text);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Uri.fromParts encodes the number as the scheme-specific part of a tel URI, so
				// characters such as spaces are escaped rather than parsed.
				intent.setData(Uri.fromParts("tel", number, null));

				startActivity(intent);
			}
		});

		return button;
	}

	protected View populateEmailButton(XmlPullParser parser) {
		final InfoScreenActionButton button = new InfoScreenActionButton(getActivity(), null, 0);

		button.setIcon(ResourcesUtil.getResId(getContext(), "ic_mail", ResourcesUtil.Type.DRAWABLE));
		button.setLayoutParams(getButtonLayout());

		// Read before nextText for the same reason as the phone number; it becomes the recipient
		// of a mailto URI.
		final String to = parser.getAttributeValue(ns, "to");

		try {
			String text = parser.nextText();
			button.setText(text);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI targets apps that can send email to the given
				// address.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));

				startActivity(intent);
			}
		});

		return button;
	}

	protected View populateWebpageButton(XmlPullParser parser) {
		final InfoScreenActionButton button = new InfoScreenActionButton(getActivity(), null, 0);

		button.setIcon(ResourcesUtil.getResId(getContext(), "ic_web", ResourcesUtil.Type.DRAWABLE));
		button.setLayoutParams(getButtonLayout());

		// The url attribute, read before nextText, is handed to openBrowserFromURL when the button
		// is tapped.
		final String url = parser.getAttributeValue(ns, "url");

		try {
			String text = parser.nextText();
			button.setText(text);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBrowserFromURL(url);
			}
		});

		return button;
	}

	/**
	 * Full width and content height for each action button.
	 */
	protected RelativeLayout.LayoutParams getButtonLayout() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Parses the string as given and starts an ACTION_VIEW intent for it; the scheme is not
	 * checked or added.
	 */
	protected void openBrowserFromURL(String url) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setData(Uri.parse(url));

		startActivity(myIntent);
	}

	/**
	 * True enables the footer and the XML-driven content in onCreateView.
	 */
	protected abstract boolean isApplicationConfiguration();
	protected abstract boolean isWhiteLabeled();
	/**
	 * Shown after the "Device ID: " label and copied on long press.
	 */
	protected abstract String getDeviceIdentifier();
	/**
	 * Markup using h1, h2, hr, webpage with url, email with to and phone with number; each
	 * element's text becomes the visible label.
	 */
	protected abstract String getInfoXML();

	// Takes the part after the "Device ID:" label
	private String getDeviceID(String text) {
		// Splits at the first colon only: "Device ID: A1:B2" gives " A1:B2", so colons inside the
		// identifier survive.
		String[] splitted = text.split(":", 2);

		return splitted[1];
	}

	/**
	 * The tag becomes the clip's label; a short toast confirms the copy.
	 */
	private void copyToClipboard(String tag, String text) {
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(tag, text);

		clipboard.setPrimaryClip(clip);
		Toast.makeText(getActivity(), "Device identifier copied to clipboard.", Toast.LENGTH_SHORT).show();
	}
}
