/*
 * Robolectric checks of the mlibrary helpers. TimeUtil's string formatters and date arithmetic are
 * fed fixed dates, including bad formats that must give "" or 0 rather than throw. UriUtils must
 * return null for a missing file or an empty address. An LBaseAdapter subclass exercises the
 * per-item view cache and both notify forms. An LFragment's progress dialog must close when its
 * host activity pauses.
 */
package com.bellador.mlibrary;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bellador.mlibrary.adapter.LBaseAdapter;
import com.bellador.mlibrary.base.LFragment;
import com.bellador.mlibrary.dialog.ProgressDialog;
import com.bellador.mlibrary.util.TimeUtil;
import com.bellador.mlibrary.util.UriUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The mlibrary helpers. */
@RunWith(RobolectricTestRunner.class)
public class MLibraryTest {

    @Test
    public void timeUtilFormatsAndShiftsDates() {
        // The same day in several input shapes, padded or not, with or without a time, must give
        // the zero-padded output shown.
        assertEquals("2016年05月01日", TimeUtil.getFormatDate("2016-5-1"));
        assertEquals("2016年05月01日", TimeUtil.getFormatDateT("2016-05-01 12:00:00"));
        assertEquals("05月01日", TimeUtil.getFormatDateTT("2016-5-1"));
        assertEquals("2016/05/01", TimeUtil.getFormatDate_("2016-05-01 08:00"));
        assertEquals("5月1日", TimeUtil.getMothDate("2016-05-01 12:00"));
        assertEquals("12:30:00", TimeUtil.getTime("2016-05-01 12:30:00"));
        assertEquals("12:30", TimeUtil.getTimeDate("12:30:00"));
        assertEquals(1, TimeUtil.getRepaymentDay("2016-05-01"));
        // The pattern expects a trailing space after the seconds, so the system date-time string
        // must end with one.
        assertTrue(TimeUtil.getSystemDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d "));

        // days, then months, then years; month steps clamp to the month's end
        assertEquals("2016-02-29", TimeUtil.GetSysDate("2016-01-30", 0, 1, 1));
        // 2016 is a leap year, so one day back from March 1 is February 29.
        assertEquals("2016-02-29", TimeUtil.GetSysDate("2016-03-01", 0, 0, -1));
        // The input uses the 年/月 separators and unpadded parts, but the result comes out in the
        // dashed, zero-padded form.
        assertEquals("2016-05-02", TimeUtil.GetSysDateT("2016年5月1", 0, 0, 1));

        assertEquals("2", TimeUtil.getTwoDayInterval("2016-05-01", "2016-05-03"));
        assertEquals("-2", TimeUtil.getTwoDayInterval("2016-05-03", "2016-05-01"));
        // A date in the wrong format yields an empty string, not an exception.
        assertEquals("", TimeUtil.getTwoDayInterval("2016/05/01", "2016-05-03"));
        assertTrue(TimeUtil.compareDate("2016-05-01", "2016-05-02") < 0);
        // An unparseable date compares as equal, giving 0.
        assertEquals(0, TimeUtil.compareDate("x", "2016-05-01"));
    }

    @Test
    public void uriUtilsBuildUris() throws Exception {
        // The authority is the package name and the resource id is the whole path.
        assertEquals("res://com.bellador.authentication/12", UriUtils.getResouceUri(12).toString());
        File file = File.createTempFile("uri", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        assertEquals("file://" + file.getAbsolutePath(), UriUtils.getFileUri(file).toString());
        file.delete();
        // The same File gives null once it is deleted, so getFileUri depends on the file existing,
        // not only on the path.
        assertNull(UriUtils.getFileUri(file));
        assertNull(UriUtils.getNetworkUri(""));
        assertEquals("https", UriUtils.getNetworkUri("https://a.b/c.png").getScheme());
    }

    /** A list adapter: one cached row view per item. */
    static class NameAdapter extends LBaseAdapter<String> {
        /**
         * The one-item list is copied into an ArrayList because Arrays.asList is fixed-size, and
         * the adapter later adds to it.
         */
        NameAdapter() {
            super(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList("x")));
        }

        @Override
        public View getView(int position, View convertView, String item, LayoutInflater inflater) {
            // Rows are cached by item, not by position, and convertView is ignored; an item keeps
            // the same view until its cache entry is dropped.
            View row = getCacheView(item);
            if (row == null) {
                row = new TextView(getContext());
                addCacheView(item, row);
            }
            ((TextView) row).setText(item);
            return row;
        }
    }

    @Test
    public void adapterKeepsOrderAndDropsCacheOnChange() {
        NameAdapter adapter = new NameAdapter();
        // The two items go in front in their own order and "y" goes at the end, giving a, b, x, y.
        adapter.addDataForFirst(Arrays.asList("a", "b"));
        adapter.addDataForLast("y");
        assertEquals(Arrays.asList("a", "b", "x", "y"), adapter.getData());
        // Index 4 is one past the end; getItem gives null instead of throwing.
        assertNull(adapter.getItem(4));
        View row = adapter.getView(0, null, null);
        assertEquals("a", ((TextView) row).getText().toString());
        // Asking again for the same item returns the cached row itself.
        assertSame(row, adapter.getView(0, null, null));
        // Dropping the cache for "a" alone forces a new view for it on the next getView.
        adapter.notifyDataSetChanged("a");
        View fresh = adapter.getView(0, null, null);
        assertNotSame(row, fresh);
        // A row for "b" is cached as well, so the cache holds more than one entry when the
        // no-argument notify clears it.
        adapter.getView(1, null, null);
        adapter.notifyDataSetChanged();
        // The no-argument notify drops every cached row, so "a" gets a new view again.
        assertNotSame(fresh, adapter.getView(0, null, null));
    }

    public static class LoadingFragment extends LFragment {
        void load() {
            showProgressDialog("加载中");
        }
    }

    @Test
    public void fragmentProgressDialogClosesWhenPaused() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        LoadingFragment fragment = new LoadingFragment();
        // commitNow attaches the fragment at once, so load() runs on an added fragment.
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        fragment.load();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        // Pausing alone, without stop or destroy, must dismiss the fragment's dialog.
        controller.pause();
        assertFalse(dialog.isShowing());
    }
}
