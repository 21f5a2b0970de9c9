/*
 * Shows a book's word list as chapters of 30 words each, with a star rating per chapter, and opens
 * study, word-list or exam screens for a chosen chapter. onCreate reads the Book extra, sets up a
 * Handler, then starts a background thread that reads the book's JSON word file and parses it into
 * mWordList. The thread reports to the Handler, which either fills the ListView or broadcasts a
 * failure. onResume reloads saved scores into ratingScore so the stars can be redrawn. Every
 * chapter slice is cut from mWordList, so it must be fully parsed before any chapter is opened.
 */
package com.tortebex.ts701b.booklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortebex.ts701b.R;
import com.tortebex.ts701b.entity.Book;
import com.tortebex.ts701b.entity.Word;
import com.tortebex.ts701b.util.CommenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterList extends Activity implements View.OnClickListener {

	private BaseAdapter mAdapter;
	private Handler mHandler;
	private MyBroadCast myBroadCast;

	private ImageView mBackImage;
	private ImageView mBookImage;
	private TextView mBookName;

	private ListView mList;
	private LinearLayout mLayout;

	private RatingBar bar;
	private ProgressDialog dialog;

	private Intent mIntent;
	private Book mBook;

	/**
	 * Labels for the two-item dialog shown on a chapter tap; the dialog's index 0 opens
	 * ChapterWordsStudy and index 1 opens ChapterWords.
	 */
	private String[] menuItems = new String[] { "开始学习", "查看单词" };
	private ArrayList<Word> mWordList = new ArrayList<Word>();

	private int chapterCount = 0;
	private String fileContent = null;
	private HashMap<Integer, Object[]> objectMap = null;
	/**
	 * Maps a 1-based chapter key to a star count from 0 to 3, filled by ifExist and read by the
	 * adapter through position + 1.
	 */
	private HashMap<Integer, Integer> ratingScore = new HashMap<Integer, Integer>();

	/**
	 * Indexed by the book's item id minus one in getData, so ids from 1 to 6 select a cover.
	 */
	private int[] bookImageId = { R.drawable.book1, R.drawable.book2,
			R.drawable.book3, R.drawable.book4, R.drawable.book5,
			R.drawable.book6 };

	private void init() {
		mBackImage = (ImageView) findViewById(R.id.backImage);
		mBookImage = (ImageView) findViewById(R.id.bookImage);
		mBookName = (TextView) findViewById(R.id.bookName);
		mList = (ListView) findViewById(R.id.listView1);
		mLayout = (LinearLayout) findViewById(R.id.linearLayout2);

		mIntent = getIntent();
		mBook = (Book) mIntent.getSerializableExtra("book");

		// Rounds up so a partial last chapter still gets a row: 95 words gives (95 + 29) / 30 = 4
		// chapters, the last holding 5 words.
		chapterCount = (mBook.getWordsnum() + 29) / 30;
	}

	private void getData() {
		mBookImage.setBackgroundResource(bookImageId[mBook.getItemid() - 1]);
		mBookName.setText(mBook.getName());

		dialog = new ProgressDialog(this);
		dialog.setTitle("正在加载书籍章节");
		dialog.setMessage("请稍后...");

		// Reading and parsing run off the UI thread; the result goes back through mHandler, which
		// must already exist, so onCreate builds the Handler before calling getData.
		Thread thread = new Thread() {

			public void run() {
				try {
					getWordJson(getWordFromSD(CommenUtils.DIR_WORD_PATH
							+ "word-" + mBook.getItemid()));
					// Message 0 is sent only after getWordJson returns, so the adapter is created
					// once mWordList is filled.
					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					finish();
					mHandler.sendEmptyMessage(1);
				}
			}

		};
		thread.start();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter_list_layout);
		init();

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message 0 means the words loaded and the list can be shown; message 1 tells
				// listeners which book failed through a "getInfoFromChapter" broadcast carrying
				// its item id.
				switch (msg.what) {
				case 0:
					dialog.dismiss();

					mAdapter = new MyAdapter();
					mList.setAdapter(mAdapter);
					break;
				case 1:
					Intent intent = new Intent();
					intent.setAction("getInfoFromChapter");
					intent.putExtra("bookItem", mBook.getItemid());
					sendBroadcast(intent);
					break;
				default:
					break;
				}
			}
		};
		getData();

		mLayout.setOnClickListener(this);
		mBackImage.setOnClickListener(this);
		mList.setOnItemClickListener(new ItemClick());
	}

	class MyAdapter extends BaseAdapter implements RatingBar.OnRatingBarChangeListener {

		@Override
		public int getCount() {
			return chapterCount;
		}

		@Override
		public Object getItem(int position) {

			return bar;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(ChapterList.this).inflate(
						R.layout.chapter_list_item, null);
			}

			TextView text = (TextView) convertView.findViewById(R.id.textView1);
			bar = (RatingBar) convertView.findViewById(R.id.ratingBar1);

			// Every row but the last reports 30 words; the last reports the remainder, e.g. 95 - 3
			// * 30 = 5.
			if (position != chapterCount - 1) {
				text.setText("第" + (position + 1) + "节" + "(共30词)");
			} else {
				text.setText("第"
						+ chapterCount
						+ "节"
						+ "(共"
						+ (mBook.getWordsnum() - ((chapterCount - 1) * 30))
						+ "词)");
			}

			// Chapters with no saved score show zero stars, so a recycled row never keeps an
			// earlier row's rating.
			if (ratingScore.containsKey(position + 1)) {
				bar.setRating(ratingScore.get(position + 1));
			} else {
				bar.setRating(0);
			}

			return convertView;
		}

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {

		}

	}

	/**
	 * 从SD卡读取文件
	 * 
	 * @param fileName
	 *            文件名
	 */
	private String getWordFromSD(String fileName) {
		File file = new File(fileName);
		FileInputStream readFile = null;

		// When the file is missing, nothing is read and the method returns whatever fileContent
		// already holds.
		if (file != null && file.exists()) {

			try {
				readFile = new FileInputStream(file);
				InputStreamReader inputStreamReader = new InputStreamReader(
						readFile, "utf-8");
				char[] buf = new char[5000];
				StringBuffer sb = new StringBuffer(3000);

				int len;
				// Appends each chunk until end of stream, so files larger than the 5000-char
				// buffer are read in full.
				while ((len = inputStreamReader.read(buf)) != -1) {
					sb.append(buf, 0, len);
				}
				fileContent = sb.toString();

			} catch (FileNotFoundException e) {
				Log.e("error1", e.getMessage());
			} catch (IOException e) {
				Log.e("error2", e.getMessage());
			} finally {
				try {
					if (readFile != null) {
						readFile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return fileContent;
	}

	/**
	 * Records the tapped chapter as a 1-based number, together with the book id, in preferences
	 * named after the book. This is written before either menu action runs.
	 */
	private void mySharePre(int position) {
		SharedPreferences share = getSharedPreferences("book-"
				+ mBook.getItemid(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putInt("chapter", position + 1);
		edit.putInt("bookId", mBook.getItemid());
		edit.commit();
	}

	class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(ChapterList.this);
			dialog.setItems(menuItems, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					// The preference is saved for both menu choices, before the chosen screen is
					// started.
					mySharePre(position);

					switch (which) {
					case 0:
						final Intent wordStudyIntent = new Intent(
								ChapterList.this, ChapterWordsStudy.class);
						// The chapter slice is built and the activity is started from a worker
						// thread; the Intent is declared final so the thread can use it.
						Thread thread1 = new Thread() {
							public void run() {
								ArrayList<Word> wordArray = getSelectedWord(position);
								wordStudyIntent.putParcelableArrayListExtra(
										"SelectWord", wordArray);
								wordStudyIntent.putExtra("book", mBook);
								startActivity(wordStudyIntent);
							}
						};
						thread1.start();
						break;
					case 1:
						final ProgressDialog progress = new ProgressDialog(
								ChapterList.this);
						progress.setTitle("加载单词");
						progress.setMessage("请稍后");
						final Intent wordListIntent = new Intent(
								ChapterList.this, ChapterWords.class);

						Thread thread2 = new Thread() {
							public void run() {
								ArrayList<Word> wordArray = getSelectedWord(position);
								wordListIntent.putParcelableArrayListExtra(
										"wordArrays", wordArray);
								wordListIntent.putExtra("book", mBook);
								startActivity(wordListIntent);
								progress.dismiss();
							}
						};
						// The progress dialog is shown before the worker starts and is dismissed
						// by that worker after startActivity.
						progress.show();
						thread2.start();
						break;
					default:
						break;
					}
				}
			});
			dialog.show();

		}
	}

	/**
	 * 获取每节的单词数组
	 */
	private ArrayList<Word> getSelectedWord(int position) {
		ArrayList<Word> wordArray = new ArrayList<Word>();
		int wordNum = 0;
		// Only the last chapter can be short. With 95 words and position 3, wordNum is 5 and the
		// loop copies indices 90 to 94.
		if (position == chapterCount - 1) {
			wordNum = mBook.getWordsnum() - (chapterCount - 1) * 30;
		} else {
			wordNum = 30;
		}
		for (int i = position * 30; i < position * 30 + wordNum; i++) {
			wordArray.add(mWordList.get(i));
		}

		return wordArray;
	}

	private ArrayList<Word> getWordJson(String json) {

		JSONArray jsonArray = null;
		int wordLength = 0;
		try {
			jsonArray = new JSONArray(json);
			wordLength = jsonArray.length();

			// Each element must be an object with "words", "chmeans" and "speak" strings; a
			// missing key raises JSONException and stops the whole load.
			for (int i = 0; i < wordLength; i++) {
				Word word = new Word();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				word.setWords(jsonObject.getString("words"));
				word.setChmeans(jsonObject.getString("chmeans"));
				word.setSpeak(jsonObject.getString("speak"));
				// Words are appended to the shared list, so chapter n always starts at index n *
				// 30 in file order.
				mWordList.add(word);
			}
		} catch (JSONException e) {
			// A parse failure takes the same failure path as an exception in the loading thread:
			// message 1 and closing the screen.
			mHandler.sendEmptyMessage(1);
			finish();
		}

		return mWordList;
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		// Tapping the header opens the book's detail screen; the back image closes this one.
		case R.id.linearLayout2:
			intent = new Intent(this, BookDetail.class);
			intent.putExtra("book", mBook);
			startActivity(intent);
			break;
		case R.id.backImage:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		// The receiver is registered here and removed in onStop, so "getNextChapter" broadcasts
		// are handled only while the screen is visible.
		myBroadCast = new MyBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("getNextChapter");
		registerReceiver(myBroadCast, filter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(myBroadCast);
	}

	class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intent1 = new Intent(ChapterList.this, ExamWordsStudy.class);
			// A missing extra defaults to 1. A value equal to chapterCount wraps to 0, and then
			// index pos + 1 is sent. With 4 chapters, 2 gives index 3, the last chapter, and 4
			// gives index 1.
			int pos = intent.getIntExtra("charpterPosition", 1);
			if (pos == chapterCount) {
				pos = 0;
			}
			// Stops when pos + 1 is no valid 0-based chapter index, so getSelectedWord never reads
			// past the list.
			if (pos < 0 || pos + 1 >= chapterCount) {
				return;
			}
			ArrayList<Word> list = getSelectedWord(pos + 1);
			intent1.putParcelableArrayListExtra("chapterSelectWord", list);
			intent1.putExtra("book", mBook);
			startActivity(intent1);
		}

	}

	/**
	 * 判断是否有考试数据，有自动获取，无默认为零
	 */
	private void ifExist() {

		// Reads a serialized map in the app's data folder, keyed by chapter, whose value arrays
		// hold an Integer score at index 5.
		File file = new File("data/data/" + getPackageName() + "/book-"
				+ mBook.getItemid() + ".txt");
		if (file.exists()) {
			FileInputStream fileInput = null;
			ObjectInputStream input = null;
			try {
				fileInput = new FileInputStream(file);
				input = new ObjectInputStream(fileInput);
				objectMap = (HashMap<Integer, Object[]>) input.readObject();

				Iterator<Integer> intList = objectMap.keySet().iterator();
				while (intList.hasNext()) {
					Integer key = intList.next();
					Object[] value = objectMap.get(key);
					int star = (Integer) value[5];

					// Turns the score into stars: 1 to 30 is one star, 31 to 60 two, 61 to 100
					// three, and anything else zero; 45 gives 2.
					if (star > 0 && star <= 30) {
						star = 1;
					} else if (star > 30 && star <= 60) {
						star = 2;
					} else if (star > 60 && star <= 100){
						star = 3;
					}else{
						star = 0;
					}
					ratingScore.put(key, star);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileInput != null) {
						fileInput.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume so that scores saved while the screen was hidden show up; the
		// adapter is null until the words have loaded, so the refresh is skipped on the first
		// resume.
		ifExist();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

}
