/*
 * Checks a dialog fragment that renders info markup into a content layout, shows a device id and
 * posts a close event. AboutDialog supplies fixed markup and a device id, and reads two static
 * flags that a test may set before show() builds a new instance. Each test registers itself on the
 * default EventBus, shows the dialog in a freshly set-up activity and idles the main looper so the
 * fragment's view exists. It then inspects the views, the clipboard, the intents the buttons start
 * and the posted close events.
 */
package com.brisanor.android.cmn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brisanor.android.cmn.events.InfoScreenCloseEvent;
import com.brisanor.android.cmn.ui.dialogs.BaseInfoScreenDialogFragment;
import com.brisanor.android.lcmn.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoScreenDialogTest {

    /** The README's example caller. */
    public static class AboutDialog extends BaseInfoScreenDialogFragment {
        /**
         * Static so a test can set them before show() creates the dialog; they persist across
         * tests in the same JVM, which is why register() resets them.
         */
        static boolean applicationConfiguration = true;
        static boolean whiteLabeled = false;

        @Override
        protected boolean isApplicationConfiguration() {
            return applicationConfiguration;
        }

        @Override
        protected boolean isWhiteLabeled() {
            return whiteLabeled;
        }

        @Override
        protected String getDeviceIdentifier() {
            return "device-42";
        }

        @Override
        protected String getInfoXML() {
            // The first test expects this markup to yield 12 children in the content layout, with
            // the h1 text at index 0, the h2 at 2, and the webpage, email and phone actions as
            // buttons at 6, 8 and 10.
            return "<info><h1>Magazine Library</h1><h2>Contact</h2><hr/>"
                    + "<webpage url=\"https://publisher.example/\">Website</webpage>"
                    + "<email to=\"desk@publisher.example\">Write to us</email>"
                    + "<phone number=\"+123456\">Call us</phone></info>";
        }
    }

    private final List<InfoScreenCloseEvent> closeEvents = new ArrayList<>();
    private AppCompatActivity activity;

    /**
     * Must stay public and named onEvent: EventBus 2 finds subscriber methods by that name and
     * calls them on the posting thread, so a close(true) has added its event before the next
     * assertion runs.
     */
    public void onEvent(InfoScreenCloseEvent event) {
        closeEvents.add(event);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
        AboutDialog.applicationConfiguration = true;
        AboutDialog.whiteLabeled = false;
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void unregister() {
        // Without this the default EventBus would keep this test instance and still deliver later
        // tests' close events to it.
        EventBus.getDefault().unregister(this);
    }

    private AboutDialog show() {
        AboutDialog dialog = new AboutDialog();
        // show() only schedules the fragment transaction; idling the main looper runs it so
        // getView() is non-null when returned.
        dialog.show(activity.getSupportFragmentManager(), "info");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String buttonText(View button) {
        // Assumes each action button is a LinearLayout with its label as the second child; any
        // other layout throws ClassCastException.
        return ((TextView) ((LinearLayout) button).getChildAt(1)).getText().toString();
    }

    @Test
    public void showsInfoContentAndActions() {
        View view = show().getView();
        LinearLayout content = view.findViewById(R.id.info_screen_content_layout);
        assertEquals(12, content.getChildCount());
        assertEquals("Magazine Library", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("Contact", ((TextView) content.getChildAt(2)).getText().toString());
        assertEquals("Website", buttonText(content.getChildAt(6)));
        assertEquals("Write to us", buttonText(content.getChildAt(8)));
        assertEquals("Call us", buttonText(content.getChildAt(10)));
        assertEquals(View.GONE, view.findViewById(R.id.send_overlay).getVisibility());

        TextView deviceId = view.findViewById(R.id.info_screen_device_id);
        assertEquals("Device ID: device-42", deviceId.getText().toString());
        // A long click copies the text after the colon, so "Device ID: device-42" yields "
        // device-42" with its leading space.
        deviceId.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(" device-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        content.getChildAt(10).performClick();
        // Robolectric queues started activities instead of launching them, and each
        // getNextStartedActivity call takes the next one, so each click is checked before the next
        // click.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("+123456", dial.getData().getSchemeSpecificPart());
        content.getChildAt(8).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("desk@publisher.example", mail.getData().getSchemeSpecificPart());
        content.getChildAt(6).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://publisher.example/", web.getData().toString());
    }

    @Test
    public void configurationFlagsLimitTheContent() {
        AboutDialog.whiteLabeled = true;
        View whiteLabeled = show().getView();
        assertEquals(View.GONE, whiteLabeled.findViewById(R.id.info_screen_footer_layout).getVisibility());

        AboutDialog.applicationConfiguration = false;
        // Without application configuration no info content is rendered, yet the device id label
        // is still filled.
        View plain = show().getView();
        assertEquals(0, ((LinearLayout) plain.findViewById(R.id.info_screen_content_layout)).getChildCount());
        assertEquals("Device ID: device-42", ((TextView) plain.findViewById(R.id.info_screen_device_id)).getText().toString());
    }

    @Test
    public void onlyIntentionalCloseIsPosted() {
        // Only close(true) posts an InfoScreenCloseEvent; close(false) posts none, so the list
        // goes from empty to exactly one.
        show().close(false);
        assertTrue(closeEvents.isEmpty());
        show().close(true);
        assertEquals(1, closeEvents.size());
    }
}
