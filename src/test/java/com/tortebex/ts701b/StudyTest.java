/*
 * Drives the chapter screens through Robolectric as a user would: it opens a book from the
 * launcher, picks a chapter item from the dialog, and checks the word list, the swipe-through
 * study pages and the exam. The checks cover the intents these screens start, the toasts and
 * dialogs they show, and what they leave in the new-word book and in the per-book score file. The
 * private helpers chain together: chapters launches the app once per test instance and opens a
 * book's chapter list, and chapterItem picks a menu item and returns the screen it starts. answer
 * plays an exam through to its result dialog, and counted samples the on-screen clock.
 * Host.waitFor follows each action so the main looper, its clock and any started services catch up
 * before the asserts run.
 */
package com.tortebex.ts701b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortebex.ts701b.booklist.ChapterList;
import com.tortebex.ts701b.booklist.ChapterWords;
import com.tortebex.ts701b.booklist.ChapterWordsStudy;
import com.tortebex.ts701b.booklist.ExamWordsStudy;
import com.tortebex.ts701b.entity.Word;
import com.tortebex.ts701b.util.CommenUtils;
import com.tortebex.ts701b.util.ScrollLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

public class StudyTest extends AppTest {
	/**
	 * Book 3's first chapter in the order its list, study pages and intents are expected to give
	 * it; index 1, "thanks", is the word the tests uncheck or pre-save.
	 */
	static final List<String> BOOK3 = Arrays.asList("hello", "thanks", "sorry", "please", "welcome", "goodbye", "cheers", "maybe");
	/**
	 * Book 1's second chapter, the word set every exam test of book 1 expects.
	 */
	static final List<String> BOOK1_CHAPTER2 = Arrays.asList("anxious", "apparent", "appeal", "appetite", "appreciate", "approach");

	/**
	 * Launched at most once per test instance by chapters and then reused.
	 */
	private MainTabActivity main;
	/**
	 * Kept so the score test can pause and resume the chapter list and see it reload its ratings.
	 */
	private ActivityController<ChapterList> chapterList;

	@Test
	public void chapterWordsListsCheckedWordsAndStartsStudyOrExam() throws Exception {
		ChapterWords words = chapterItem(3, 1, 1, ChapterWords.class).get();
		ListView list = words.findViewById(R.id.listView1);
		// Rows appear only after the loop turns; getChildCount counts laid-out rows while getCount
		// counts all eight adapter items, so the loop below checks the laid-out rows only.
		Host.waitFor(() -> list.getChildCount() > 2);
		assertEquals(8, list.getCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(BOOK3.get(i), text(list.getChildAt(i), R.id.textView1));
			assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox1)).isChecked());
		}
		assertEquals("[həˈləʊ]", text(list.getChildAt(0), R.id.textView2));

		// Unchecking "thanks" drops it from the study intent but not from the exam intent, which
		// still carries all eight words.
		list.getChildAt(1).findViewById(R.id.checkBox1).performClick();
		words.findViewById(R.id.startButton).performClick();
		List<String> checked = new ArrayList<>(BOOK3);
		checked.remove("thanks");
		assertEquals(checked, names(startedIntent(ChapterWordsStudy.class).getParcelableArrayListExtra("SelectWord")));

		words.findViewById(R.id.examButton).performClick();
		Intent exam = startedIntent(ExamWordsStudy.class);
		assertEquals(BOOK3, names(exam.getParcelableArrayListExtra("chapterSelectWord")));
		// The chapter number travels with the exam; a later test shows that without it no score is
		// saved.
		assertEquals(1, exam.getIntExtra("chapter", -1));

		words.findViewById(R.id.wordBack).performClick();
		assertTrue(words.isFinishing());
	}

	@Test
	public void studyPagesAddNewWordsAndLastPageLeadsToExam() throws Exception {
		Word known = new Word();
		known.setWords("thanks");
		// With "thanks" already in the new-word book, adding it again must give the already-there
		// toast.
		saveNewWords(Arrays.asList(known));
		ActivityController<ChapterWordsStudy> controller = chapterItem(3, 1, 0, ChapterWordsStudy.class);
		ChapterWordsStudy study = controller.get();
		ScrollLayout scr = study.findViewById(R.id.scr);
		Host.waitFor(() -> scr.getChildCount() == 8 && page(scr, 7) != null);
		// Eight pages give a progress maximum of 7, the last page index.
		assertEquals(7, ((ProgressBar) study.findViewById(R.id.progressBar1)).getMax());
		TextView time = study.findViewById(R.id.timeText);
		// Waits until the clock has started and shows whole seconds.
		Host.waitFor(() -> time.getText().toString().matches("\\d+秒"));

		View hello = page(scr, 0);
		assertEquals("hello", text(hello, R.id.word_name));
		// The add icon opens the row's word-class choices, and picking one closes them again.
		hello.findViewById(R.id.imageView1).performClick();
		assertEquals(View.VISIBLE, hello.findViewById(R.id.linearLayout1).getVisibility());
		hello.findViewById(R.id.class3).performClick();
		assertEquals(View.GONE, hello.findViewById(R.id.linearLayout1).getVisibility());
		page(scr, 1).findViewById(R.id.imageView1).performClick();
		Host.waitFor(() -> "已在生词本中".equals(ShadowToast.getTextOfLatestToast()));
		int toasts = ShadowToast.shownToastCount();
		hello.findViewById(R.id.imageView1).performClick(); // hello is in the book now
		Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		hello.performClick(); // the row shows the classes again
		// This second pick is the one expected in the saved book, where hello ends with word class
		// 4.
		hello.findViewById(R.id.class5).performClick();

		controller.pause().stop();
		// The first 1.1 s lets a tick already under way land, so the following 1.5 s while stopped
		// must count nothing; after restart, 2.5 s must count at least one second.
		counted(time, 1100);
		assertEquals(0, counted(time, 1500));
		controller.restart().resume();
		assertTrue(counted(time, 2500) > 0);

		// swipe leftwards past the last page
		int w = scr.getWidth();
		assertTrue(w > 0);
		long t = SystemClock.uptimeMillis();
		// Down 10 px inside the right edge, a 60 px move to get past the touch slop, then a move
		// seven page widths left, which overshoots the last of eight pages; with w = 320 the x
		// values are 310, 250, -1930 and -1930.
		float[] xs = { w - 10, w - 70, w - 10 - 7 * w, w - 10 - 7 * w };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			// Events 20 ms apart at y = 50, all sharing one down time so the layout sees a single
			// gesture.
			scr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], 50, 0));
		}
		assertEquals("已到达最后一词，稍等进入考试", toast());
		// The exam prompt comes only after a delay, so this waits for a dialog other than the one
		// already latest.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("进入考试", "继续查看"), strings(shadowOf(prompt).getItems()));
		// Item 0, 进入考试, starts the exam with the whole chapter.
		shadowOf(prompt).clickOnItem(0);
		Intent exam = startedIntent(ExamWordsStudy.class);
		assertEquals(BOOK3, names(exam.getParcelableArrayListExtra("chapterSelectWord")));

		study.findViewById(R.id.pauseImage).performClick();
		assertEquals("暂停", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Stopping finishes with RESULT_OK; the new-word book is read only after pause, the point
		// by which it is expected to be written.
		study.findViewById(R.id.stopImage).performClick();
		assertTrue(study.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(study).getResultCode());
		controller.pause();
		List<Word> saved = newWords();
		// The pre-saved word keeps its place and hello is appended after it.
		assertEquals(Arrays.asList("thanks", "hello"), names(saved));
		assertEquals(4, saved.get(1).getWordClass());
	}

	@Test
	public void examAllRightGivesThreeStarsToTheChapter() throws Exception {
		scores(1).getParentFile().mkdirs();
		Files.write(scores(1).toPath(), new byte[] { 1 }); // an unreadable score file is written anew
		chapterItem(1, 2, 1, ChapterWords.class).get().findViewById(R.id.examButton).performClick();
		ActivityController<ExamWordsStudy> controller = started(ExamWordsStudy.class);
		ExamWordsStudy exam = controller.get();
		List<Word> words = exam.getIntent().getParcelableArrayListExtra("chapterSelectWord");
		assertEquals(BOOK1_CHAPTER2, names(words));
		// All six questions answered right, with the limit equal to the question count.
		assertEquals(6, answer(exam, words, 6, 6));
		View result = result();
		// The time field may hold no seconds at all when the exam ends this fast.
		assertTrue(text(result, R.id.textView1).matches("时间：(\\d+秒)?"));
		assertEquals("正确率：100%", text(result, R.id.textView2));
		assertEquals(3, ((RatingBar) result.findViewById(R.id.ratingBar1)).getRating(), 0);
		result.findViewById(R.id.imageView3).performClick();
		assertTrue(exam.isFinishing());
		controller.pause();
		// The score file holds a serialized map keyed by chapter number; for chapter 2, element 5
		// of its array is the percent, 100 here.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(scores(1)))) {
			assertEquals(100, ((Map<?, Object[]>) in.readObject()).get(2)[5]);
		}

		// Pausing and resuming makes the chapter list reload, after which only chapter 2 shows
		// three stars.
		chapterList.pause().resume();
		ListView chapters = chapterList.get().findViewById(R.id.listView1);
		Host.waitFor(() -> ((RatingBar) chapters.getChildAt(1).findViewById(R.id.ratingBar1)).getRating() == 3);
		assertEquals(0, ((RatingBar) chapters.getChildAt(0).findViewById(R.id.ratingBar1)).getRating(), 0);
	}

	@Test
	public void nextChapterBroadcastStartsExamOfNextChapterWhichSavesNoScore() throws Exception {
		downloaded(1);
		ListView chapters = chapters(1).findViewById(R.id.listView1);
		Host.waitFor(() -> chapters.getChildCount() == 2);
		// A getNextChapter broadcast with position 0 starts the exam of the following chapter,
		// which is book 1's second.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("getNextChapter").putExtra("charpterPosition", 0));
		ActivityController<ExamWordsStudy> controller = started(ExamWordsStudy.class);
		List<Word> words = controller.get().getIntent().getParcelableArrayListExtra("chapterSelectWord");
		assertEquals(BOOK1_CHAPTER2, names(words));

		// not started from a chapter ("chapter" unset): even a finished exam saves no score
		assertEquals(6, answer(controller.get(), words, 0, 6));
		result().findViewById(R.id.imageView3).performClick();
		controller.pause();
		assertFalse(scores(1).exists());
	}

	@Test
	public void examPercentGivesStarsAndLeavingMidExamSavesNothing() throws Exception {
		chapterItem(1, 2, 1, ChapterWords.class).get().findViewById(R.id.examButton).performClick();
		ActivityController<ExamWordsStudy> controller = started(ExamWordsStudy.class);
		ExamWordsStudy exam = controller.get();
		List<Word> words = exam.getIntent().getParcelableArrayListExtra("chapterSelectWord");
		// Percents are truncated: 1 of 6 is 16.67, shown as 16 with one star; 2 of 6 is 33 with
		// two stars; none right is 0 with no stars.
		int[][] rounds = { { 1, 16, 1 }, { 2, 33, 2 }, { 0, 0, 0 } }; // right answers of 6, percent, stars
		for (int[] round : rounds) {
			assertEquals(6, answer(exam, words, round[0], 6));
			View result = result();
			assertEquals("正确率：" + round[1] + "%", text(result, R.id.textView2));
			assertEquals(round[2], ((RatingBar) result.findViewById(R.id.ratingBar1)).getRating(), 0);
			result.findViewById(R.id.imageView2).performClick(); // 再考一次
		}
		TextView time = exam.findViewById(R.id.timeText);
		// Over 2.5 s of real time the clock must advance by one to three seconds, allowing for
		// ticks landing at either end.
		int counted = counted(time, 2500);
		assertTrue(counted > 0 && counted <= 3);
		// Two answers leave the exam unfinished before it is left through the pause dialog.
		answer(exam, words, 2, 2);
		exam.findViewById(R.id.pauseImage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 返回列表
		Host.waitFor(exam::isFinishing);
		controller.pause();
		// Leaving mid-exam gives the unfinished toast, writes no score file and stops the clock.
		assertEquals("您还没有进行完考试！", toast());
		assertFalse(scores(1).exists());
		counted(time, 1100);
		assertEquals(0, counted(time, 1500));
	}

	@Test
	public void examOfTwoWordsStillAsksBoth() {
		ArrayList<Word> two = new ArrayList<>();
		for (String[] w : new String[][] { { "hello", "你好" }, { "thanks", "谢谢" } }) {
			Word word = new Word();
			word.setWords(w[0]);
			word.setChmeans(w[1]);
			two.add(word);
		}
		// Built straight from an intent that carries only the word list, so no chapter is set.
		ExamWordsStudy exam = Robolectric.buildActivity(ExamWordsStudy.class, new Intent().putParcelableArrayListExtra("chapterSelectWord", two)).setup().get();
		// A limit of 3 with a return of 2 shows the result dialog came right after both words were
		// asked.
		assertEquals(2, answer(exam, two, 2, 3));
		assertEquals("正确率：100%", text(result(), R.id.textView2));
	}

	@Test
	public void studyStartsAnUnreadableNewWordBookAfresh() throws Exception {
		new File(CommenUtils.ADD_NEW_WORD).getParentFile().mkdirs();
		// A one-byte file cannot be read as the saved word list; after one add, the book must hold
		// only hello.
		Files.write(new File(CommenUtils.ADD_NEW_WORD).toPath(), new byte[] { 1 });
		ActivityController<ChapterWordsStudy> controller = chapterItem(3, 1, 0, ChapterWordsStudy.class);
		ScrollLayout scr = controller.get().findViewById(R.id.scr);
		Host.waitFor(() -> scr.getChildCount() == 8 && page(scr, 0) != null);
		page(scr, 0).findViewById(R.id.imageView1).performClick();
		page(scr, 0).findViewById(R.id.class1).performClick();
		controller.pause();
		assertEquals(Arrays.asList("hello"), names(newWords()));
	}

	/** Opens a downloaded book from the book list (launching the app first). */
	private ChapterList chapters(int itemid) {
		// Launched once and then reused, so repeated calls open books from the same launcher.
		if (main == null) main = Host.launch();
		// Book itemid is expected at row itemid - 1 of the book list.
		tapRow(books(main), itemid - 1);
		chapterList = started(ChapterList.class);
		return chapterList.get();
	}

	/** From a fresh launch, the screen that menu item {@code item} (0 开始学习, 1 查看单词) of a chapter opens. */
	private <T extends Activity> ActivityController<T> chapterItem(int itemid, int chapter, int item, Class<T> cls) throws Exception {
		downloaded(itemid);
		tapRow((ListView) chapters(itemid).findViewById(R.id.listView1), chapter - 1);
		// Tapping a chapter row shows the menu dialog, and item picks which screen starts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return started(cls);
	}

	/**
	 * Answers the exam's questions, the first {@code right} of them right and the rest wrong, until
	 * the result dialog shows or {@code limit} are answered; returns how many were answered.
	 */
	private static int answer(ExamWordsStudy exam, List<Word> words, int right, int limit) {
		// Keys both ways, so an English prompt finds its Chinese meaning and the reverse.
		Map<String, String> key = new HashMap<>();
		for (Word word : words) {
			key.put(word.getWords(), word.getChmeans());
			key.put(word.getChmeans(), word.getWords());
		}
		ListView grid = exam.findViewById(R.id.grid);
		// The result dialog is recognised as any dialog newer than this one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		int asked = 0;
		while (asked < limit) {
			// Waits until the result dialog appears or the first row shows a question whose
			// answered mark is still hidden, which means a new question is up.
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before || grid.getChildCount() > 0
					&& grid.getChildAt(0).findViewById(R.id.imageView1).getVisibility() != View.VISIBLE);
			if (ShadowAlertDialog.getLatestAlertDialog() != before) break;
			View question = grid.getChildAt(0);
			// With right = 2, the first two questions are answered correctly and every later one
			// wrongly.
			boolean ok = asked++ < right;
			EditText edit = question.findViewById(R.id.editText1);
			// Questions with a text field are typed ones: the prompt sits in textView2, and a
			// wrong answer is "?".
			if (edit != null) {
				edit.setText(ok ? key.get(text(question, R.id.textView2)) : "?");
				tap(question.findViewById(R.id.button1));
				tap(question.findViewById(R.id.button1)); // a second tap before the next question
			} else {
				// For choice questions, click the first box whose text matches the answer when
				// answering right, or the first box that does not match when answering wrong.
				String answer = key.get(text(question, R.id.textView1));
				for (int id : new int[] { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4 }) {
					if (text(question, id).equals(answer) == ok) {
						question.findViewById(id).performClick();
						break;
					}
				}
			}
			// The mark shown after each answer; it must appear before the next question is taken.
			assertEquals(View.VISIBLE, question.findViewById(R.id.imageView1).getVisibility());
		}
		return asked;
	}

	/**
	 * Sends a down and up touch at (5, 5) instead of performClick, so the view's touch handling
	 * runs as for a finger, then turns the loop once.
	 */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
		Host.waitFor(() -> true);
	}

	/** How many seconds the screen's clock counts in {@code ms} of real time. */
	private static int counted(TextView time, long ms) throws InterruptedException {
		// The loop is turned before and after the real-time sleep so pending clock updates reach
		// the text.
		Host.waitFor(() -> true);
		int before = seconds(time.getText().toString());
		Thread.sleep(ms);
		Host.waitFor(() -> true);
		return seconds(time.getText().toString()) - before;
	}

	/**
	 * Parses the clock text: "2分5秒" gives 2 * 60 + 5 = 125, "45秒" gives 45, and empty text gives 0
	 * without any parsing.
	 */
	private static int seconds(String time) {
		String[] parts = time.replace("秒", "").split("分");
		return time.isEmpty() ? 0 : parts.length == 2 ? Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]) : Integer.parseInt(parts[0]);
	}

	private static View result() {
		// The latest dialog is the exam's result once it is showing; its custom view holds the
		// time, percent and rating.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private static View page(ScrollLayout scr, int i) {
		// Each page is a container whose first child is the word row.
		return ((ViewGroup) scr.getChildAt(i)).getChildAt(0);
	}

	private static File scores(int itemid) {
		// Relative path of book itemid's serialized score map.
		return new File("data/data/com.tortebex.ts701b/book-" + itemid + ".txt");
	}

	private static List<String> strings(CharSequence[] items) {
		List<String> list = new ArrayList<>();
		for (CharSequence item : items) list.add(item.toString());
		return list;
	}
}
