/*
 * Builds the statistics screen from exam scores saved on the device: each book-<n>.txt file in the
 * app's data folder holds a serialized map from chapter number to an Object[] record. onResume
 * rereads every file through readRecords into two parallel lists. It then gives both lists to a
 * ListView adapter and, as label and value string arrays, to a ChartView. Rows are ordered by book
 * id and then chapter, so one index picks both a list row and a chart point.
 */
package com.tortebex.ts701b.summar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortebex.ts701b.R;
import com.tortebex.ts701b.entity.Book;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 统计: one row per examined chapter of every book, and a line chart of the percents, read from
 * the book-<itemid>.txt files that ExamWordsStudy saves.
 */
public class SummeryActivity extends Activity {
	/**
	 * matches() needs the whole name, so book-3.txt.bak is skipped; group 1 is the book id.
	 */
	private static final Pattern BOOK_FILE = Pattern.compile("book-(\\d+)\\.txt");

	private LinearLayout mChartLayout;
	private ListView mList;

	// Parallel lists: the chapter number and the saved Object[] record of each row.
	private ArrayList<Integer> mChapters = new ArrayList<Integer>();
	private ArrayList<Object[]> mRecords = new ArrayList<Object[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_layout);
		mChartLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		mList = (ListView) findViewById(R.id.listView1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume because readRecords only appends; without this, each return to
		// the screen would repeat every row.
		mChapters.clear();
		mRecords.clear();
		readRecords();
		mList.setAdapter(new MyAdapter());

		String[] xLabels = new String[mRecords.size()];
		String[] values = new String[mRecords.size()];
		for (int i = 0; i < mRecords.size(); i++) {
			// The label is itemid-chapter, so chapter 2 of book 1 reads 1-2; record[5] is the
			// percent.
			xLabels[i] = ((Book) mRecords.get(i)[4]).getItemid() + "-" + mChapters.get(i);
			values[i] = String.valueOf(mRecords.get(i)[5]);
		}
		ChartView chart = new ChartView(this);
		// The chart spans the display width and is 220 dp tall, converted to pixels by density
		// (330 px at density 1.5).
		chart.SetInfo(xLabels, values, "正确率(%)", getWindowManager().getDefaultDisplay().getWidth(),
				(int) (220 * getResources().getDisplayMetrics().density));
		// The previous chart is removed first so that resumes do not stack charts.
		mChartLayout.removeAllViews();
		mChartLayout.addView(chart);
	}

	/**
	 * Fills the rows ordered by book itemid, then chapter.
	 */
	@SuppressWarnings("unchecked")
	private void readRecords() {
		File[] files = new File("data/data/" + getPackageName()).listFiles();
		if (files == null) {
			return;
		}
		// Keyed by the parsed number, so book-2 sorts before book-10, the reverse of name order;
		// two names giving the same id keep the later-listed file.
		TreeMap<Integer, File> books = new TreeMap<Integer, File>();
		for (File file : files) {
			Matcher m = BOOK_FILE.matcher(file.getName());
			if (m.matches()) {
				books.put(Integer.valueOf(m.group(1)), file);
			}
		}
		for (File file : books.values()) {
			InputStream fileIn = null;
			ObjectInputStream objectIn = null;
			try {
				fileIn = new FileInputStream(file);
				objectIn = new ObjectInputStream(fileIn);
				// The saved HashMap has no order, and copying it into a TreeMap lists chapters
				// ascending. Rows are added only after the whole map is read, so an unreadable
				// file adds none while the other files still load.
				TreeMap<Integer, Object[]> chapters = new TreeMap<Integer, Object[]>(
						(HashMap<Integer, Object[]>) objectIn.readObject());
				for (Map.Entry<Integer, Object[]> entry : chapters.entrySet()) {
					mChapters.add(entry.getKey());
					mRecords.add(entry.getValue());
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileIn != null) {
						fileIn.close();
					}
					if (objectIn != null) {
						objectIn.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SummeryActivity.this).inflate(
						R.layout.summary_layout_item, parent, false);
			}
			// Record slots as used here: [0] and [1] are strings, [3] is the word count, [4] is
			// the Book and [5] is the percent.
			Object[] record = mRecords.get(position);
			((TextView) convertView.findViewById(R.id.bookName)).setText(((Book) record[4]).getName());
			((TextView) convertView.findViewById(R.id.textView1)).setText("第" + mChapters.get(position) + "节");
			((TextView) convertView.findViewById(R.id.textView2)).setText((String) record[1]);
			((TextView) convertView.findViewById(R.id.timeText)).setText((String) record[0]);
			((TextView) convertView.findViewById(R.id.num)).setText(record[3] + "词");
			((TextView) convertView.findViewById(R.id.textView3)).setText(record[5] + "%");
			return convertView;
		}
	}
}
