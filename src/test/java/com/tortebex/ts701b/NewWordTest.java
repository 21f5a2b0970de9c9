/*
 * Tests the new-word tab and its editor from a saved list of six words in which apple appears
 * twice. The tab must show each word once, with an icon for its class, and reveal meaning and
 * phonetics on tap. The editor gets the deduplicated list and checks or unchecks words. It also
 * starts study or an exam with the checked ones, deletes words, and writes the remainder back to
 * the new-word file when paused.
 */
package com.tortebex.ts701b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortebex.ts701b.add_new_word.AddNewWordActivity;
import com.tortebex.ts701b.add_new_word.AddWordEdit;
import com.tortebex.ts701b.booklist.ChapterWordsStudy;
import com.tortebex.ts701b.booklist.ExamWordsStudy;
import com.tortebex.ts701b.entity.Word;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

public class NewWordTest extends AppTest {
	/**
	 * Each entry is word, meaning and phonetics; the last repeats the first.
	 */
	static final String[][] WORDS = { { "apple", "苹果", "ˈæpl" }, { "book", "书", "bʊk" }, { "cat", "猫", "kæt" },
			{ "dog", "狗", "dɒɡ" }, { "egg", "蛋", "eɡ" }, { "apple", "苹果", "ˈæpl" } };

	/** The new-word book as study leaves it: apple added twice; word i has class i % 5. */
	static void saved() throws Exception {
		ArrayList<Word> list = new ArrayList<>();
		for (int i = 0; i < WORDS.length; i++) {
			Word w = new Word();
			w.setWords(WORDS[i][0]);
			w.setChmeans(WORDS[i][1]);
			w.setSpeak(WORDS[i][2]);
			// Classes run 0 to 4 in order, so both apples get class 0 and egg gets 4.
			w.setWordClass(i % 5);
			list.add(w);
		}
		saveNewWords(list);
	}

	static AddNewWordActivity newWordTab() throws Exception {
		saved();
		MainTabActivity main = Host.launch();
		main.getTabHost().setCurrentTab(1);
		AddNewWordActivity tab = (AddNewWordActivity) main.getLocalActivityManager().getActivity("生词本");
		ListView list = (ListView) tab.findViewById(R.id.listView1);
		// At least five rows, one per distinct word.
		Host.waitFor(() -> list.getChildCount() >= 5);
		return tab;
	}

	static AddWordEdit editor() throws Exception {
		newWordTab().findViewById(R.id.editImage).performClick();
		AddWordEdit edit = next(AddWordEdit.class);
		ListView list = (ListView) edit.findViewById(R.id.listView1);
		// Exactly five, because the editor is given the list without the repeated apple.
		Host.waitFor(() -> list.getChildCount() == 5);
		return edit;
	}

	static View row(ListView list, int i) {
		// Idles the main looper for 100 ms so pending list updates land before a child is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(i);
	}

	static List<String> checked(ListView list) {
		List<String> words = new ArrayList<>();
		// A first idle so the child count is current before the loop.
		row(list, 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((CheckBox) row(list, i).findViewById(R.id.checkBox1)).isChecked()) words.add(text(row(list, i), R.id.textView1));
		}
		return words;
	}

	static Intent started() {
		// Takes the next started intent off the queue, or null when nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void newWordTabShowsEachSavedWordOnceWithClassIconAndMeaningOnTap() throws Exception {
		AddNewWordActivity tab = newWordTab();
		ListView list = (ListView) tab.findViewById(R.id.listView1);
		assertEquals(5, list.getAdapter().getCount());
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			View row = row(list, i);
			String word = text(row, R.id.textView1);
			shown.add(word);
			// A word's place in this list equals its class, so apple maps to word_class_1 and egg
			// to word_class_5.
			int k = Arrays.asList("apple", "book", "cat", "dog", "egg").indexOf(word);
			int icon = new int[] { R.drawable.word_class_1, R.drawable.word_class_2, R.drawable.word_class_3,
					R.drawable.word_class_4, R.drawable.word_class_5 }[k];
			ImageView image = (ImageView) row.findViewById(R.id.imageView1);
			assertEquals(word, icon, shadowOf(image.getDrawable()).getCreatedFromResId());
			assertEquals(View.GONE, row.findViewById(R.id.linearLayout1).getVisibility());
		}
		// Sorted before comparing, since the tab's row order is not asserted.
		shown.sort(null);
		assertEquals(Arrays.asList("apple", "book", "cat", "dog", "egg"), shown);

		int cat = -1;
		for (int i = 0; i < 5; i++) if (text(row(list, i), R.id.textView1).equals("cat")) cat = i;
		tapRow(list, cat);
		View row = row(list, cat);
		assertEquals(View.VISIBLE, row.findViewById(R.id.linearLayout1).getVisibility());
		assertEquals("猫", text(row, R.id.textView2));
		// Phonetics are shown inside square brackets.
		assertEquals("[kæt]", text(row, R.id.textView3));

		tab.findViewById(R.id.editImage).performClick();
		AddWordEdit edit = next(AddWordEdit.class);
		List<Word> all = edit.getIntent().getParcelableArrayListExtra("allWords");
		// The editor receives five words, without the repeat.
		assertEquals(5, all.size());
	}

	@Test
	public void editorSelectsStudiesExaminesDeletesAndSavesOnLeaving() throws Exception {
		AddWordEdit edit = editor();
		ListView list = (ListView) edit.findViewById(R.id.listView1);
		List<String> all = new ArrayList<>();
		for (int i = 0; i < 5; i++) all.add(text(row(list, i), R.id.textView1));
		// Every word starts checked; textView2 clears all and textView1 checks all again.
		assertEquals(all, checked(list));
		edit.findViewById(R.id.textView2).performClick();
		assertEquals(Arrays.asList(), checked(list));
		edit.findViewById(R.id.textView1).performClick();
		assertEquals(all, checked(list));

		row(list, 0).findViewById(R.id.checkBox1).performClick();
		edit.findViewById(R.id.startStudy).performClick();
		Intent study = started();
		assertEquals(ChapterWordsStudy.class.getName(), study.getComponent().getClassName());
		// Study gets the four still checked, in list order, with ToChapterWordsStu set to 1.
		assertEquals(all.subList(1, 5), names(study.<Word>getParcelableArrayListExtra("SelectWord")));
		assertEquals(1, study.getIntExtra("ToChapterWordsStu", 0));

		edit.findViewById(R.id.textView1).performClick();
		edit.findViewById(R.id.startExam).performClick();
		Intent exam = started();
		assertEquals(ExamWordsStudy.class.getName(), exam.getComponent().getClassName());
		assertEquals(all, names(exam.<Word>getParcelableArrayListExtra("chapterSelectWord")));
		// The exam gets all five words and chapter 0.
		assertEquals(0, exam.getIntExtra("chapter", -1));

		// textView2 inside a row deletes that word from the list.
		row(list, 2).findViewById(R.id.textView2).performClick();
		List<String> left = new ArrayList<>(all);
		left.remove(2);
		assertEquals(left, checked(list));

		ActivityThread.currentActivityThread().getInstrumentation().callActivityOnPause(edit);
		// Pausing writes the remaining four words to the new-word file.
		assertEquals(left, names(newWords()));
		edit.findViewById(R.id.textView3).performClick();
		assertTrue("done finishes", edit.isFinishing());
	}

	@Test
	public void editorRefusesStudyWithNoneCheckedAndExamWithFourOrFewer() throws Exception {
		AddWordEdit edit = editor();
		ListView list = (ListView) edit.findViewById(R.id.listView1);
		edit.findViewById(R.id.textView2).performClick();
		edit.findViewById(R.id.startStudy).performClick();
		assertEquals("请先加入生词！", toast());
		// With nothing checked, study is refused with a toast and no intent is queued.
		assertNull(started());

		edit.findViewById(R.id.textView1).performClick();
		row(list, 4).findViewById(R.id.checkBox1).performClick();
		edit.findViewById(R.id.startExam).performClick();
		// Four checked words are refused for an exam, while the five checked earlier started one.
		assertEquals("单词过少，不用进入考试", toast());
		assertNull(started());
	}
}
