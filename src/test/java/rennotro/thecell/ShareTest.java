/*
 * Checks the about and share dialogs, reached from MainActivity's menu or by starting
 * ShareActivity. openShareList checks the about texts and presses its positive button. pick builds
 * a row from the list's adapter and clicks it, and assertEmail reads the chooser that the activity
 * started.
 */
package rennotro.thecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareTest extends AppTest {

    /** Checks the about dialog's texts and opens the share list from it. */
    private AlertDialog openShareList(AlertDialog about) throws Exception {
        String version = app.getPackageManager().getPackageInfo("rennotro.thecell", 0).versionName;
        // The version comes from the package info, so it must match what the build declares.
        assertEquals("1.2", version);
        assertEquals(app.getString(R.string.app_name), title(about));
        assertEquals("版本 " + version, ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        // Positive closes the about dialog and opens the share list.
        click(about, DialogInterface.BUTTON_POSITIVE);
        AlertDialog list = latestDialog();
        assertFalse(about.isShowing());
        assertEquals(app.getString(R.string.share_dialog_title), title(list));
        assertEquals(2, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
        return list;
    }

    private static void pick(AlertDialog list, int position, String text) {
        ListView lv = (ListView) list.findViewById(R.id.list);
        // The row is built straight from the adapter and clicked on its own, so a pick only works
        // while the adapter gives each row its own click listener.
        View row = lv.getAdapter().getView(position, null, lv);
        assertEquals(text, ((TextView) row.findViewById(R.id.text)).getText().toString());
        row.performClick();
    }

    private void assertEmail(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // message/rfc822 marks the send as an email message.
        assertEquals("message/rfc822", send.getType());
        assertEquals(app.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuShowsAboutThenSharesByEmailOrSmsAndRates() throws Exception {
        launch();

        shadowOf(activity).clickMenuItem(R.id.menu_share_setting);
        AlertDialog list = openShareList(latestDialog());
        pick(list, 0, "Email");
        assertEmail(activity);
        assertFalse(list.isShowing());

        // The list is picked from again, although picking Email dismissed it.
        pick(list, 1, "SMS");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(app.getString(R.string.share_msg), sms.getStringExtra("sms_body"));

        shadowOf(activity).clickMenuItem(R.id.menu_share_setting);
        // Negative on the about dialog opens the market search for this package instead of the
        // list.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://search?q=pname:rennotro.thecell"), rate.getData());
    }

    @Test
    public void shareActivityShowsAboutThenTheListAndFinishes() throws Exception {
        ShareActivity picked = Robolectric.buildActivity(ShareActivity.class).setup().get();
        pick(openShareList(latestDialog()), 0, "Email");
        assertEmail(picked);
        assertTrue(picked.isFinishing());

        ShareActivity cancelled = Robolectric.buildActivity(ShareActivity.class).setup().get();
        AlertDialog list = openShareList(latestDialog());
        assertFalse(cancelled.isFinishing());
        // Cancelling the list, rather than picking from it, must also finish the activity.
        list.cancel();
        idle();
        assertTrue(cancelled.isFinishing());

        ShareActivity back = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Back goes to the activity itself while the about dialog is up, and finishes it.
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
    }
}
