/*
 * Exercises the book list against the stub library: showing and caching the list, working from the
 * cache, failing to reach the library, downloading a book's words, opening a downloaded book into
 * chapters, handling a broken word file, and the detail page. Each test starts from the clean
 * device that AppTest prepares and drives the real activities through views, toasts, files and
 * started intents.
 */
package com.tortebex.ts701b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortebex.ts701b.booklist.BookDetail;
import com.tortebex.ts701b.booklist.ChapterList;
import com.tortebex.ts701b.entity.Book;
import com.tortebex.ts701b.service.DownLoadService;
import com.tortebex.ts701b.util.CommenUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.LibraryServer;

public class BookListTest extends AppTest {
	/**
	 * The cached book list; its size shows whether a fetch wrote it.
	 */
	static final File CACHE = new File("data/data/com.tortebex.ts701b/book/ts_book");

	@Test
	public void listShowsEveryLibraryBookAndIsCached() {
		MainTabActivity main = Host.launch();
		ListView list = books(main);
		View row = list.getChildAt(0);
		assertEquals("四级核心词汇", text(row, R.id.booksName));
		// Row text is the word count plus 词: the first book has 36 words and the third has 8.
		assertEquals("36词", text(row, R.id.planName));
		assertEquals("8词", text(list.getChildAt(2), R.id.planName));
		assertNotNull(row.findViewById(R.id.bookImage).getBackground());
		assertEquals(View.VISIBLE, row.findViewById(R.id.startStudy).getVisibility());
		// A non-empty cache shows the fetched list was written to disk.
		assertTrue(CACHE.length() > 0);

		// stopped and started again, the list keeps one receiver; at destroy it lets it go
		Activity bookList = main.getLocalActivityManager().getActivity("书籍");
		Instrumentation host = new Instrumentation();
		host.callActivityOnStop(bookList);
		host.callActivityOnRestart(bookList);
		host.callActivityOnStart(bookList);
		// One, not two: a restart must not leave a second receiver registered.
		assertEquals(1, receivers(bookList));
		host.callActivityOnDestroy(bookList);
		assertEquals(0, receivers(bookList));
	}

	@Test
	public void cachedListLoadsWithoutSdCardAndAnUnreadableOneIsFetchedAgain() throws Exception {
		books(Host.launch());
		// A single byte cannot be read back as the list, so the next launch has to fetch again.
		Files.write(CACHE.toPath(), new byte[] { 1 });
		books(Host.launch());
		// Longer than the one byte written, so the fetch replaced it.
		assertTrue(CACHE.length() > 1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed the list still fills, and the toast warns about the missing card.
		books(Robolectric.buildActivity(MainTabActivity.class).setup().get());
		assertEquals("您的sdcard不存在", toast());
	}

	@Test
	public void unreachableLibraryClosesTheAppAndTheNextStartFetchesAgain() {
		// With the server down, the first launch cannot fetch, so nothing is cached and the app
		// closes; once the server is back, a new launch must fetch again.
		LibraryServer.stop();
		MainTabActivity main = Host.launch();
		assertEquals("网络连接异常", toast());
		assertTrue(main.isFinishing());
		assertFalse(CACHE.exists());
		LibraryServer.start();
		assertEquals(3, books(Host.launch()).getChildCount());
	}

	@Test
	public void downloadSavesTheBookAndHidesItsButton() throws Exception {
		ListView list = books(Host.launch());
		// Two taps on the same button; the latest toast must be the wait message.
		list.getChildAt(0).findViewById(R.id.startStudy).performClick();
		list.getChildAt(0).findViewById(R.id.startStudy).performClick();
		assertEquals("正在下载，请稍后...", toast());
		Host.waitFor(() -> list.getChildAt(0).findViewById(R.id.startStudy).getVisibility() == View.GONE);
		// Only the downloaded book's button hides; the second book keeps its own.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.startStudy).getVisibility());
		assertTrue(Files.readAllBytes(new File(CommenUtils.DIR_WORD_PATH + "word-1").toPath()).length > 0);
		NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// A single notification, even though the button was tapped twice.
		assertEquals(1, shadowOf(notes).size());
	}

	@Test
	public void failedDownloadsLeaveTheAppOpenAndTryAgain() {
		MainTabActivity main = Host.launch();
		ListView list = books(main);
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network, the tap is refused at once with the no-network toast.
		shadowOf(net).setActiveNetworkInfo(null);
		list.getChildAt(0).findViewById(R.id.startStudy).performClick();
		assertEquals("您没有连接网络", toast());
		shadowOf(net).setActiveNetworkInfo(online);

		Book missing = new Book();
		missing.setItemid(9);
		// A book id the stub library lacks, sent straight to the service, so the fetch fails and
		// no word file is left.
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), DownLoadService.class).putExtra("book", missing));
		Host.waitFor(() -> "连接服务器失败".equals(toast()));
		assertFalse(new File(CommenUtils.DIR_WORD_PATH + "word-9").exists());

		LibraryServer.stop();
		ShadowToast.reset();
		// The row view is kept so the wait can tell when the list has been redrawn.
		View row = list.getChildAt(0);
		row.findViewById(R.id.startStudy).performClick();
		// the list is drawn anew once the service says the download has ended
		Host.waitFor(() -> "连接服务器失败".equals(toast()) && list.getChildAt(0) != row);
		assertFalse(main.isFinishing());
		assertFalse(new File(CommenUtils.DIR_WORD_PATH + "word-1").exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowToast.reset();
		View again = list.getChildAt(0);
		again.findViewById(R.id.startStudy).performClick();
		// With storage removed, the tap ends in the card toast and a redraw.
		Host.waitFor(() -> "您的sdcard不存在".equals(toast()) && list.getChildAt(0) != again);
		Host.waitFor(() -> true);
		// Exactly one toast since the reset, so no server-failure toast is shown alongside the
		// card toast.
		assertEquals(1, ShadowToast.shownToastCount());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LibraryServer.start();
		// With storage and server back, the same book downloads despite the earlier failures.
		list.getChildAt(0).findViewById(R.id.startStudy).performClick();
		Host.waitFor(() -> list.getChildAt(0).findViewById(R.id.startStudy).getVisibility() == View.GONE);
		assertTrue(new File(CommenUtils.DIR_WORD_PATH + "word-1").length() > 0);
	}

	static long receivers(Activity activity) {
		// Counts receivers whose context is the activity's base context, which is where an
		// activity's own registrations land.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(w -> w.getContext() == activity.getBaseContext()).count();
	}

	@Test
	public void openingABookNeedsItsDownloadAndSavesItsName() throws Exception {
		downloaded(1);
		ListView list = books(Host.launch());
		// Only book 1 is on the device, so tapping row 1 is refused with the not-downloaded toast.
		tapRow(list, 1);
		assertEquals("您还没有下载", toast());
		tapRow(list, 0);
		ChapterList chapters = next(ChapterList.class);
		// Book 1's name and its 36-word count are kept in the book-1 preferences.
		SharedPreferences prefs = chapters.getSharedPreferences("book-1", 0);
		assertEquals("四级核心词汇", prefs.getString("bookName", null));
		assertEquals(36, prefs.getInt("wordNum", 0));
	}

	@Test
	public void chapterListSplitsTheBookAndShowsSavedStars() throws Exception {
		downloaded(1);
		downloaded(2);
		saveScores(1, "四级核心词汇", 70);
		ListView books = books(Host.launch());
		tapRow(books, 1); // 30 words: one full chapter, no empty one
		ListView full = (ListView) next(ChapterList.class).findViewById(R.id.listView1);
		Host.waitFor(() -> full.getChildCount() > 0);
		assertEquals(1, full.getCount());
		assertEquals("第1节(共30词)", text(full.getChildAt(0), R.id.textView1));
		tapRow(books, 0);
		ListView list = (ListView) next(ChapterList.class).findViewById(R.id.listView1);
		Host.waitFor(() -> list.getChildCount() == 2);
		// Chapters hold 30 words each: 36 words split into 30 and 6, while 30 words make one
		// chapter and no empty one.
		assertEquals("第1节(共30词)", text(list.getChildAt(0), R.id.textView1));
		assertEquals("第2节(共6词)", text(list.getChildAt(1), R.id.textView1));
		// A saved 70 percent shows as 3 stars; chapter 2 has no score and shows none.
		assertEquals(3, ((RatingBar) list.getChildAt(0).findViewById(R.id.ratingBar1)).getRating(), 0);
		assertEquals(0, ((RatingBar) list.getChildAt(1).findViewById(R.id.ratingBar1)).getRating(), 0);
		tapRow(list, 1);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("开始学习", shadowOf(menu).getItems()[0]);
		assertEquals("查看单词", shadowOf(menu).getItems()[1]);
	}

	@Test
	public void brokenWordFileIsDeleted() throws Exception {
		File word = new File(CommenUtils.DIR_WORD_PATH + "word-1");
		word.getParentFile().mkdirs();
		// HTML text stands in place of word JSON; the chapter list deletes the file and closes
		// with a toast.
		Files.write(word.toPath(), "<html>".getBytes());
		tapRow(books(Host.launch()), 0);
		ChapterList chapters = next(ChapterList.class);
		Host.waitFor(() -> "下载内容失败，重启后重新下载".equals(toast()));
		assertFalse(word.exists());
		assertTrue(chapters.isFinishing());
	}

	@Test
	public void bookDetailShowsTheBookAndGoesBack() throws Exception {
		downloaded(2);
		tapRow(books(Host.launch()), 1);
		// linearLayout2 of the chapter list opens the book's detail page.
		next(ChapterList.class).findViewById(R.id.linearLayout2).performClick();
		BookDetail detail = next(BookDetail.class);
		assertEquals("考研高频词", ((TextView) detail.findViewById(R.id.bookName)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.bookDetail)).getText().length() > 0);
		assertNotNull(detail.findViewById(R.id.bookImage).getBackground());
		detail.findViewById(R.id.bookDetailBack).performClick();
		assertTrue(detail.isFinishing());
	}
}
