/*
 * Checks the statistics tab against scores saved beforehand: each score becomes a list row and a
 * chart value, book 1's before book 2's whatever the save order, and switching back to the tab
 * reloads the list. A second test draws ChartView directly, first with 300 zero scores under a
 * time limit, then with three equal values to check the height of the top point.
 */
package com.tortebex.ts701b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortebex.ts701b.summar.ChartView;
import com.tortebex.ts701b.summar.SummeryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Host;

public class SummaryTest extends AppTest {
	@Test
	public void statisticsTabShowsEverySavedScoreAndItsChart() throws Exception {
		saveScores(2, "考研高频词", 40);
		saveScores(1, "四级核心词汇", 70, 100);
		MainTabActivity main = Host.launch();
		main.getTabHost().setCurrentTab(2);
		Activity summary = main.getLocalActivityManager().getActivity("统计");
		ListView list = (ListView) summary.findViewById(R.id.listView1);
		Host.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		String[] row = { "四级核心词汇", "第2节", "2026-12-11", "2分5秒", "30词", "100%" };
		int[] ids = { R.id.bookName, R.id.textView1, R.id.textView2, R.id.timeText, R.id.num, R.id.textView3 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(row[i], ((TextView) second.findViewById(ids[i])).getText().toString());
		}
		assertEquals("考研高频词", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.bookName)).getText().toString());
		ChartView chart = (ChartView) ((LinearLayout) summary.findViewById(R.id.linearLayout1)).getChildAt(0);
		// Chart values follow the list order: book 1's two scores, then book 2's.
		assertArrayEquals(new String[] { "70", "100", "40" }, chart.Data);

		saveScores(3, "日常口语词", 20);
		// Switching away and back makes the tab reload and pick up the newly saved score.
		main.getTabHost().setCurrentTab(0);
		main.getTabHost().setCurrentTab(2);
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void chartOfManyOrLowScoresIsDrawnAndPlotsTheMaxAtTheTopLabel() throws Exception {
		saveScores(1, "四级核心词汇", new int[300]);
		Activity summary = Robolectric.buildActivity(SummeryActivity.class).setup().get();
		ChartView chart = (ChartView) ((LinearLayout) summary.findViewById(R.id.linearLayout1)).getChildAt(0);
		// Drawn on a daemon thread joined for 10 s, so a draw that never ends fails the assertion
		// instead of hanging the run.
		Thread draw = new Thread(() -> chart.draw(new Canvas()));
		draw.setDaemon(true);
		draw.start();
		draw.join(10000);
		assertFalse(draw.isAlive());
		chart.SetInfo(new String[] { "1-1", "1-2", "1-3" }, new String[] { "2", "2", "2" }, "", 320, 220);
		// With every value 2, the top Y label is 2 itself.
		assertEquals("2", chart.YLabel[3]);
		Canvas canvas = new Canvas();
		chart.draw(canvas);
		// The second point, at the maximum, is drawn three Y steps above the origin, the height of
		// that top label.
		assertEquals(chart.YPoint - 3 * chart.YScale, shadowOf(canvas).getDrawnCircle(1).centerY, 0);
	}
}
