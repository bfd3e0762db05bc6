package com.synolor.youngplus;

import static com.synolor.youngplus.AppDriver.await;
import static com.synolor.youngplus.AppDriver.awaitScreen;
import static com.synolor.youngplus.AppDriver.click;
import static com.synolor.youngplus.AppDriver.row;
import static com.synolor.youngplus.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.fragment.MineFragment;
import com.synolor.youngplus.fragment.RecommendationDetailFragment;
import com.synolor.youngplus.fragment.RecommendationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        View mine = AppDriver.homePage(activity, R.id.tab_3, MineFragment.class).getView();
        await("recommendations row", () -> mine.findViewById(R.id.mine_recommendation).getVisibility() == View.VISIBLE);
        click(mine, R.id.mine_recommendation);
        View screen = awaitScreen(activity, RecommendationFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        await("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        View first = row(list, 0);
        assertEquals("多喝水", text(first, R.id.notification_title));
        assertEquals(LocalDate.now().minusDays(1).toString(), text(first, R.id.notification_time));

        // Scrolling to the end brings the second page, the last one: scrolling again asks no more.
        list.smoothScrollToPosition(9);
        await("second page", () -> list.getAdapter().getItemCount() == 12);
        list.smoothScrollToPosition(11);
        AppDriver.pause();
        assertEquals(12, list.getAdapter().getItemCount());

        row(list, 11).performClick();
        View detail = awaitScreen(activity, RecommendationDetailFragment.class).getView();
        assertEquals("補充蛋白質", text(detail, R.id.notification_title));
        assertEquals(LocalDate.now().minusDays(23).toString(), text(detail, R.id.notification_time));
        assertEquals("每餐包含適量蛋白質。", text(detail, R.id.notification_content));
        assertEquals("魚、蛋、豆類都是優質蛋白質。", text(detail, R.id.notification_content2));
    }
}
