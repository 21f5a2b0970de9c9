/*
 * Base for the app's Robolectric tests. Before each test it wipes the app's data folder and its
 * external ts701b folder, starts the stub library server and mounts external storage. Static
 * helpers then write the files the app would have left (downloaded word files, the new-word book,
 * exam scores). Other helpers read the app's state back through list rows, toasts and the
 * activities it starts.
 */
package com.tortebex.ts701b;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortebex.ts701b.entity.Book;
import com.tortebex.ts701b.entity.Word;
import com.tortebex.ts701b.util.CommenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.LibraryServer;

/** What the tests share: a fresh device (no cache, no downloads, no scores) with the library up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void freshDevice() {
		// Scores and the cached list live under the relative data/data/<package> path, as
		// saveScores shows, so deleting data clears them.
		delete(new File("data"));
		// The word folder's parent is the app's external folder, which also holds the new-word
		// book.
		delete(new File(CommenUtils.DIR_WORD_PATH).getParentFile());
		LibraryServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Children are removed first because File.delete fails on a non-empty folder; for a missing
	 * file, listFiles gives null and nothing is removed.
	 */
	static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) delete(f);
		}
		file.delete();
	}

	/** Puts a book's word file where a finished download leaves it. */
	static void downloaded(int itemid) throws Exception {
		File word = new File(CommenUtils.DIR_WORD_PATH + "word-" + itemid);
		word.getParentFile().mkdirs();
		// Files.copy refuses an existing target, so this runs once per id in a test.
		Files.copy(new File("stubs/library/words-" + itemid + ".json").toPath(), word.toPath());
	}

	/** Writes the new-word book as study and the editor leave it. */
	static void saveNewWords(List<Word> words) throws Exception {
		File file = new File(CommenUtils.ADD_NEW_WORD);
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			// Copied into an ArrayList so the stored object is an ArrayList whatever List was
			// passed.
			out.writeObject(new ArrayList<Word>(words));
		}
	}

	@SuppressWarnings("unchecked")
	static List<Word> newWords() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(CommenUtils.ADD_NEW_WORD))) {
			return (List<Word>) in.readObject();
		}
	}

	/** The book list of a launched app, once its three books show. */
	static ListView books(MainTabActivity main) {
		ListView list = (ListView) main.getLocalActivityManager().getActivity("书籍").findViewById(R.id.listView1);
		Host.waitFor(() -> list.getChildCount() == 3);
		return list;
	}

	/** Saves exam scores as ExamWordsStudy does, chapter i+1 with percents[i]. */
	static void saveScores(int itemid, String name, int... percents) throws Exception {
		Book book = new Book();
		book.setItemid(itemid);
		book.setName(name);
		HashMap<Integer, Object[]> scores = new HashMap<Integer, Object[]>();
		for (int i = 0; i < percents.length; i++) {
			// Slots match what SummeryActivity reads: [0] and [1] strings, [2] an empty map, [3]
			// 30 words, [4] the book, [5] the percent; saveScores(1, name, 70, 50) gives chapter 1
			// at 70 and chapter 2 at 50.
			scores.put(i + 1, new Object[] { (i + 1) + "分5秒", "2026-12-1" + i, new HashMap<Integer, Object>(), 30, book, percents[i] });
		}
		new File("data/data/com.tortebex.ts701b").mkdirs();
		// The file name fits SummeryActivity's book-<n>.txt pattern.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("data/data/com.tortebex.ts701b/book-" + itemid + ".txt"))) {
			out.writeObject(scores);
		}
	}

	static String toast() {
		Host.waitFor(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The intent of the activity the app starts next, once it has started one. */
	static Intent startedIntent(Class<?> cls) {
		// Peeking leaves the intent queued, and the get that follows takes it off, so each started
		// activity is matched once.
		Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** That activity, started as Android would start it from that intent. */
	static <T extends Activity> ActivityController<T> started(Class<T> cls) {
		// setup takes the activity through create, start and resume with that intent.
		return Robolectric.buildActivity(cls, startedIntent(cls)).setup();
	}

	static <T extends Activity> T next(Class<T> cls) {
		return started(cls).get();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static List<String> names(List<Word> words) {
		List<String> names = new ArrayList<String>();
		for (Word word : words) names.add(word.getWords());
		return names;
	}

	static void tapRow(ListView list, int row) {
		Host.waitFor(() -> list.getChildCount() > row);
		// Position and id are both the row index.
		list.performItemClick(list.getChildAt(row), row, row);
	}
}
