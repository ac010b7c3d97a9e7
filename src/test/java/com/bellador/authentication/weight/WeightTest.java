/*
 * Checks view helpers on a plain Activity made for each test instance. EdtValidat enables a button
 * only while every Validat rule holds. SerchViewAnimUtil animates a field and sometimes toasts,
 * and EditextDialog shows with the keyboard and passes typed text to its listener. MViewPager
 * sizes itself to its tallest page and disables a nested parent while dragged, and SignPageView
 * reports the start of each stroke. Touches are made by touch(), a single pointer at y 10.
 */
package com.bellador.authentication.weight;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bellador.authentication.R;
import com.bellador.authentication.utils.SerchViewAnimUtil;
import com.bellador.authentication.view.SignPageView;
import com.bellador.authentication.weight.search.EditextEmpty;
import com.bellador.authentication.weight.search.EdtValidat;
import com.bellador.authentication.weight.search.Validat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weight/search validators and shake; EditextDialog, MViewPager, SignPageView. */
@RunWith(RobolectricTestRunner.class)
public class WeightTest {
    /**
     * A field initializer, so JUnit's new instance for each test method gives every test its own
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static MotionEvent touch(int action, float x) {
        // downTime, eventTime and metaState are all 0; only the action and x change between calls.
        return MotionEvent.obtain(0, 0, action, x, 10, 0);
    }

    @Test
    public void buttonIsOnOnlyWhileEveryFieldPasses() {
        EditText keyword = new EditText(activity);
        EditText city = new EditText(activity);
        Button button = new Button(activity);
        // Once execute runs, the button already reflects the rules, and later setText calls change
        // it without further calls.
        EdtValidat rules = new EdtValidat(activity, button)
                .add(new Validat(keyword, new EditextEmpty()))
                .add(new Validat(city, new EditextEmpty()))
                .execute();
        assertFalse(button.isEnabled());
        keyword.setText("北京");
        assertFalse(button.isEnabled());
        // validate(0) checks only the first rule, keyword, which has text; validate() checks both
        // and fails on the empty city.
        assertTrue(rules.validate(0));
        assertFalse(rules.validate());
        city.setText("上海");
        assertTrue(button.isEnabled());
        assertTrue(rules.validate());
        city.setText("");
        assertFalse(button.isEnabled());

        // a field flagged otherEnabled keeps the button off although it has text
        Button other = new Button(activity);
        new EdtValidat(activity, other).add(new Validat(keyword, new EditextEmpty(), true)).execute();
        assertFalse(other.isEnabled());
    }

    @Test
    public void badInputShakesThenSays() {
        View field = new EditText(activity);
        SerchViewAnimUtil.emptyInputAnim(field);
        // emptyInputAnim sets a 700 ms animation and shows no toast.
        assertEquals(700, field.getAnimation().getDuration());
        assertNull(ShadowToast.getLatestToast());
        // Removing the first animation lets the non-null check below prove that errorInputAnim set
        // its own.
        field.clearAnimation();
        SerchViewAnimUtil.errorInputAnim(field, "请输入搜索内容");
        assertTrue(field.getAnimation() != null);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // A null view with an empty message must not throw. Only the earlier call's toast is
        // counted, so the total stays 1.
        SerchViewAnimUtil.errorInputAnim(null, "");
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void editextDialogSendsTextOnlyWhenTyped() {
        EditextDialog dialog = new EditextDialog(activity, activity.getWindow().getDecorView());
        final String[] sent = new String[1];
        dialog.setEditextCommentListener(new EditextDialog.EditextCommentListener() {
            public void editextComment(String content) {
                sent[0] = content;
            }
        });
        dialog.show();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // show raises the soft keyboard along with the dialog.
        assertTrue(dialog.isShowing() && shadowOf(imm).isSoftInputVisible());
        View send = dialog.getContentView().findViewById(R.id.tv_comment_);
        EditText text = (EditText) dialog.getContentView().findViewById(R.id.et_commet);
        // The send view starts disabled while the text is empty, and becomes clickable once text
        // is typed.
        assertFalse(send.isEnabled());
        text.setText("好的");
        send.performClick();
        assertEquals("好的", sent[0]);
        // closing hides the keyboard and clears the text, so the next show starts empty
        dialog.dismiss();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(send.isEnabled());
    }

    @Test
    public void pagerFitsTallestPageAndHoldsParentsWhileDragged() {
        final View[] pages = {new View(activity), new View(activity)};
        // Minimum heights of 120 and 300: with wrap content on, the pager must measure at the
        // larger, 300, not the first page's 120.
        pages[0].setMinimumHeight(120);
        pages[1].setMinimumHeight(300);
        MViewPager pager = new MViewPager(activity);
        pager.setIsWrapContent(true);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return pages.length;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }
        });
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(pager);
        activity.setContentView(parent);
        // Idling the main looper runs the pending layout pass, so getMeasuredHeight holds a
        // measured value.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, pager.getMeasuredHeight());

        // With parent set as the nested parent, a 50 px move from x 10 to x 60 must disable it,
        // and lifting the finger enables it again.
        pager.setNestedParent(parent);
        pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 60));
        assertFalse(parent.isEnabled());
        pager.onTouchEvent(touch(MotionEvent.ACTION_UP, 60));
        assertTrue(parent.isEnabled());
    }

    @Test
    public void signPadTellsEachStrokeStart() {
        SignPageView pad = new SignPageView(activity);
        activity.setContentView(pad);
        final int[] starts = new int[1];
        pad.setSignCallback(new SignPageView.SignCallback() {
            public void onSignStart() {
                starts[0]++;
            }
        });
        // Two strokes of down, move and up; only each down counts as a start, so the counter ends
        // at 2.
        for (int i = 0; i < 2; i++) {
            pad.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
            pad.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 40));
            pad.onTouchEvent(touch(MotionEvent.ACTION_UP, 40));
        }
        assertEquals(2, starts[0]);
        pad.resetSign();
        // the draw thread stops 500 ms after the last stroke
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
