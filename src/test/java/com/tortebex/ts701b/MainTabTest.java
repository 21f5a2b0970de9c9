/*
 * Checks the main tab screen. It has four labelled tabs with icons once the books have loaded, and
 * a title bar whose text follows the chosen tab and which the new-word tab hides. It also checks
 * the about popup and network dialog of the more tab.
 */
package com.tortebex.ts701b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

public class MainTabTest extends AppTest {
	@Test
	public void startShowsFourTabsOnceBooksLoadedAndTitleFollowsTab() {
		MainTabActivity main = Host.launch();
		TabHost tabs = main.getTabHost();
		String[] labels = { "书籍", "生词本", "统计", "更多" };
		for (int i = 0; i < labels.length; i++) {
			View tab = tabs.getTabWidget().getChildTabViewAt(i);
			assertEquals(labels[i], ((TextView) tab.findViewById(R.id.textView1)).getText().toString());
			assertTrue(tab.findViewById(R.id.imageView1).getBackground() != null);
		}
		// The splash view is gone by the time the launch returns.
		assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
		View titleBar = main.findViewById(R.id.relativeLayout1);
		TextView title = (TextView) main.findViewById(R.id.textView1);
		// Tab 0's title reads 书籍列表 rather than its tab label, while tabs 2 and 3 use their labels.
		assertEquals("书籍列表", title.getText().toString());
		tabs.setCurrentTab(1);
		// The new-word tab hides the shared title bar; the statistics tab shows it again.
		assertEquals(View.GONE, titleBar.getVisibility());
		tabs.setCurrentTab(2);
		assertEquals("统计", title.getText().toString());
		assertEquals(View.VISIBLE, titleBar.getVisibility());
		tabs.setCurrentTab(3);
		assertEquals("更多", title.getText().toString());
	}

	@Test
	public void moreTabShowsAboutPictureAndDialog() {
		MainTabActivity main = Host.launch();
		main.getTabHost().setCurrentTab(3);
		MoreChoiceActivity more = (MoreChoiceActivity) main.getLocalActivityManager().getActivity("更多");
		more.findViewById(R.id.about_btn).performClick();
		PopupWindow about = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(about.isShowing());
		// Tapping the popup's own content closes it.
		about.getContentView().performClick();
		assertFalse(about.isShowing());

		more.findViewById(R.id.about_btn).performClick();
		about = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Back closes an open popup instead of finishing the activity.
		more.onBackPressed();
		assertFalse(about.isShowing());
		assertFalse(more.isFinishing());

		more.findViewById(R.id.net_btn).performClick();
		// The network button opens an alert dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
	}
}
