/*
 * Drives the consent flow of the launcher activity under Robolectric, each test starting the app
 * through launch() and acting on the latest dialog. Consent is kept as FIRST_START in the
 * NB_First_START preferences: a missing key means the dialog appears, false means the dialog is
 * skipped and WebActivity opens after two seconds. Tests tick the dialog's only list item, press
 * its buttons or its policy link, then check toasts, started intents, finishing and the stored
 * key.
 */
package com.by.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Same preferences file the app reads, so tests can check or preset the consent key directly.
     */
    private final SharedPreferences preferences = context.getSharedPreferences("NB_First_START", Context.MODE_PRIVATE);

    /** Starts the app as the launcher does, from com.by.listing's launch intent. */
    private Activity launch() throws Exception {
        // Going through the package manager ties the tests to the manifest's launcher entry;
        // firstStartShowsConsentDialog checks that it resolves to MainActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.by.listing");
        Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and making it visible before it
        // is returned.
        return Robolectric.buildActivity(start, intent).setup().get();
    }

    private AlertDialog dialog() {
        // Robolectric records the most recently shown dialog, so after a second launch this
        // returns the new one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void firstStartShowsConsentDialog() throws Exception {
        assertTrue(launch() instanceof MainActivity);
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私协议", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().contains("《隐私政策》"));
        // The consent tick is list item 0; the other tests tick it by that index.
        assertEquals("同意隐私协议", shadowOf(dialog).getItems()[0].toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("拒绝", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Back leaves the choice open rather than an empty screen.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void policyLinkOpensPolicy() throws Exception {
        Activity activity = launch();
        TextView hintTv = (TextView) shadowOf(dialog()).getView();
        Spanned text = (Spanned) hintTv.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Only the policy title is a link, and its span covers exactly that text.
        assertEquals(1, links.length);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(hintTv);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://privacy.example/policy", intent.getDataString());
    }

    @Test
    public void confirmWithoutTickAsksForConsent() throws Exception {
        Activity activity = launch();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("请先同意隐私协议", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The refusal path leaves the key absent, so the dialog would come back on the next start.
        assertFalse(preferences.contains("FIRST_START"));
    }

    @Test
    public void confirmWithTickStoresConsentAndOpensWeb() throws Exception {
        Activity activity = launch();
        shadowOf(dialog()).clickOnItem(0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The default of true means reading false proves the accept path wrote the key.
        assertFalse(preferences.getBoolean("FIRST_START", true));
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineClosesAndAsksAgainNextStart() throws Exception {
        Activity activity = launch();
        AlertDialog first = dialog();
        first.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs tasks queued on the main looper so anything the click posts has happened before
        // finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(preferences.contains("FIRST_START"));

        launch();
        assertNotSame(first, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void startAfterConsentOpensWebAfterTwoSeconds() throws Exception {
        // commit() writes before returning, so the launch below already sees consent as given.
        preferences.edit().putBoolean("FIRST_START", false).commit();
        long started = SystemClock.uptimeMillis();
        Activity activity = launch();
        assertNull(ShadowAlertDialog.getLatestDialog());
        // Starting the activity moves the clock too, so the 2 s count from the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(started + 1999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The last millisecond reaches 2000 ms after the start, and WebActivity is then started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
