/*
 * Checks that three Settings rows open pages showing the backend replacement's texts. page()
 * clicks a row, checks the activity named by the recorded intent, builds it from that intent and
 * waits until about_context no longer reads the loading string. The guide and disclaimer are
 * compared after Html.fromHtml, the about page with the raw text.
 */
package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dorbedor.myapplication.activitis.AboutActivity;
import dorbedor.myapplication.activitis.MZXYActivity;
import dorbedor.myapplication.activitis.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /** Opens the page Settings starts for this row and waits for the text it loads. */
    private static String page(SettingActivity setting, int row, Class<? extends Activity> expected) {
        // click idles the main looper, so the start is recorded before nextStarted reads it.
        click(setting, row);
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(expected, intent).setup().get();
        // Any text other than the loading string means the server's answer has been shown.
        waitFor(() -> !text(page, R.id.about_context).equals(page.getString(R.string.loading)));
        return text(page, R.id.about_context);
    }

    /** User guide (TP 1), disclaimer (TP 0) and about (TP 2) show the server's texts. */
    @Test
    public void settingsPagesShowServerTexts() {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        // The expected value goes through Html.fromHtml, so the comparison is on displayed text,
        // not markup.
        assertEquals(Html.fromHtml(backend().texts.get("1")).toString(), page(setting, R.id.time_out, MZXYActivity.class));
        assertEquals(Html.fromHtml(backend().texts.get("0")).toString(), page(setting, R.id.txt_jifeng, MZXYActivity.class));
        // The about page is compared with the stored text unchanged.
        assertEquals(backend().texts.get("2"), page(setting, R.id.txt_per_zong, AboutActivity.class));
    }
}
