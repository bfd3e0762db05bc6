package com.synolor.youngplus;

import static com.synolor.youngplus.AppDriver.await;
import static com.synolor.youngplus.AppDriver.awaitScreen;
import static com.synolor.youngplus.AppDriver.click;
import static com.synolor.youngplus.AppDriver.row;
import static com.synolor.youngplus.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.fragment.MineFragment;
import com.synolor.youngplus.fragment.RecommendationDetailFragment;
import com.synolor.youngplus.fragment.RecommendationFragment;
import com.synolor.youngplus.lau.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;

/**
 * The recommendations from the profile: the list pages on as the user scrolls to its end, and a
 * row opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest {

    @Test
    public void listPagesOnScrollAndRowOpensDetail() throws Exception {
        AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        View screen = openRecommendations(activity);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        await("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        View first = row(list, 0);
        assertEquals("多喝水", text(first, R.id.notification_title));
        assertEquals(LocalDate.now().minusDays(1).toString(), text(first, R.id.notification_time));

        // Scrolling to the end brings the second page, the last one: scrolling again asks no more.
        drag(list);
        await("second page", () -> list.getAdapter().getItemCount() == 12);
        drag(list);
        AppDriver.pause();
        assertEquals(12, list.getAdapter().getItemCount());

        row(list, 11).performClick();
        View detail = awaitScreen(activity, RecommendationDetailFragment.class).getView();
        assertEquals("補充蛋白質", text(detail, R.id.notification_title));
        assertEquals(LocalDate.now().minusDays(23).toString(), text(detail, R.id.notification_time));
        assertEquals("每餐包含適量蛋白質。", text(detail, R.id.notification_content));
        assertEquals("魚、蛋、豆類都是優質蛋白質。", text(detail, R.id.notification_content2));
    }

    @Test
    public void aRefusedPageKeepsTheRowsAndComesOnTheNextScroll() throws Exception {
        AppDriver.Account account = AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        View screen = openRecommendations(activity);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        await("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        // The backend refuses the second page (rc -1 for an account it does not know): the rows
        // shown stay.
        User user = new User(RuntimeEnvironment.getApplication());
        user.setUserId("0");
        drag(list);
        AppDriver.pause();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.if_null).getVisibility());

        // Scrolling to the end again asks for that page once more, not the one after it.
        user.setUserId(account.uid);
        drag(list);
        await("second page", () -> list.getAdapter().getItemCount() == 12);
    }

    /** Opens the recommendations from their row on home's profile tab. */
    private static View openRecommendations(MainActivity activity) {
        View mine = AppDriver.homePage(activity, R.id.tab_3, MineFragment.class).getView();
        await("recommendations row", () -> mine.findViewById(R.id.mine_recommendation).getVisibility() == View.VISIBLE);
        click(mine, R.id.mine_recommendation);
        return awaitScreen(activity, RecommendationFragment.class).getView();
    }

    /**
     * The user drags the list a long way up and lets go slowly, so it stops without a fling.
     * Robolectric runs no animation frames a smooth scroll could ride on.
     */
    private static void drag(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int i = 1; i <= 100; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, -40 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 101000, MotionEvent.ACTION_UP, x, -4000, 0));
        ShadowLooper.idleMainLooper();
    }
}
