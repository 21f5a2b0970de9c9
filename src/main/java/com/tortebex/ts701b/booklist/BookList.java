/*
 * Shows the book catalogue as a list, loads it on a worker thread, and lets the user download a
 * book's word file or open its chapters. getData reads the catalogue from a serialized cache file.
 * When no cache exists, it fetches JSON, parses it with getBookJson and writes the cache, then
 * reports back to mHandler on the UI thread through numbered messages. Message 1 builds mMap,
 * which records per list position whether a download was started, and installs MyAdapter. Download
 * buttons start DownLoadService, and MyBroadCast clears the flag or deletes a word file when
 * matching broadcasts arrive; ListClick opens ChapterList only once a word file exists and no
 * download is running.
 */
package com.tortebex.ts701b.booklist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortebex.ts701b.R;
import com.tortebex.ts701b.entity.Book;
import com.tortebex.ts701b.service.DownLoadService;
import com.tortebex.ts701b.util.CommenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookList extends Activity {
	private ListView mBookList;
	private ArrayList<Book> mBookLists = null;
	private MyAdapter myAdapter;
	private Handler mHandler;
	private TextView mDownText;
	private MyBroadCast myBroadCast;
	/**
	 * Holds the download TextView of the first row built for each itemid; rows built later for the
	 * same itemid do not replace it.
	 */
	private HashMap<Integer, TextView> mDownTextView = new HashMap<Integer, TextView>();
	private ViewHold viewHold = new ViewHold();
	/**
	 * Counts the word files that did not match during a single ListClick scan; it is reset to 0
	 * before and after the scan.
	 */
	private int listState = 0;
	private int isDownOver = 0;
	private int pos;
	/**
	 * Keyed by 0-based list position: true once a download was started from that row, and cleared
	 * by a getInformationFromService broadcast.
	 */
	private HashMap<Integer, Boolean> mMap = new HashMap<Integer, Boolean>();
	/**
	 * Covers are indexed by list position, so at most six rows can be drawn.
	 */
	private int[] bookImages = { R.drawable.book1, R.drawable.book2,
			R.drawable.book3, R.drawable.book4, R.drawable.book5,
			R.drawable.book6 };

	@Override
	/**
	 * oncreate方法
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booklist);

		mBookList = (ListView) findViewById(R.id.listView1);
		
		mBookList.setOnItemClickListener(new ListClick());
		// Runs on the UI thread; getData's worker thread reports through it, and the click and
		// broadcast handlers reuse its toasts.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					myAdapter.notifyDataSetChanged();
					break;
				// Catalogue ready: every position starts as not downloading, which the click
				// handlers rely on, since mMap.get on a missing key would unbox null.
				case 1:
					for (int i = 0; i < mBookLists.size(); i++) {
						mMap.put(i, false);
					}
					myAdapter = new MyAdapter();
					mBookList.setAdapter(myAdapter);
					Intent intent = new Intent();
					intent.setAction("toMainTable");
					sendBroadcast(intent);
					break;
				// Fetch failed: unlike case 1, no adapter is set and the toMainTable broadcast
				// carries an "error" extra.
				case 2:
					Toast.makeText(BookList.this, "网络连接异常", Toast.LENGTH_LONG)
							.show();
					Intent FirstIntent = new Intent();
					FirstIntent.setAction("toMainTable");
					FirstIntent.putExtra("error", "error");
					sendBroadcast(FirstIntent);
					break;
				case 3:
					Toast.makeText(BookList.this, "正在下载，请稍后...", 2000).show();
					break;
				case 4:
					Toast.makeText(BookList.this, "您没有连接网络", 2000).show();
					break;
				case 5:
					Toast.makeText(BookList.this, "下载内容失败，重启后重新下载", Toast.LENGTH_LONG).show();
				default:
					break;
				}
			}
		};
		// getData does file and network I/O, so it runs off the UI thread and hands its results to
		// mHandler.
		new Thread() {
			public void run() {
				getData();
			}
		}.start();
	}

	/**
	 * 获取json内容
	 * 
	 * @param str
	 * @return
	 */
	private ArrayList<Book> getBookJson(String str) {
		JSONObject jb = null;
		JSONArray ja = null;
		// Replaces the shared mBookLists field as well as returning it; on a JSONException, the
		// books parsed before the bad entry are kept, so an error at index 4 leaves four books.
		mBookLists = new ArrayList<Book>();
		try {
			ja = new JSONArray(str);
			int length = ja.length();
			for (int i = 0; i < length; i++) {
				Book mBook = new Book();
				jb = (JSONObject) ja.get(i);
				mBook.setItemid(jb.getInt("itemid"));
				mBook.setName(jb.getString("name"));
				// words_num arrives as a string and is converted to an int here.
				mBook.setWordsnum(Integer.parseInt(jb.getString("words_num")));
				mBook.setImg(jb.getString("img"));
				mBook.setDescription(jb.getString("description"));
				mBookLists.add(mBook);
			}
		} catch (JSONException e) {
			Log.e("BookList", "getBookJson");
		}
		return mBookLists;
	}

	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast position of 3 clears the flag at list position 2, so the extra is taken
			// as 1-based; mHandler then redraws the rows.
			if ("getInformationFromService".equals(intent.getAction())) {
				int position = intent.getIntExtra("position", 0);
				mMap.put(position - 1, false);
				mHandler.sendEmptyMessage(0);
			}
			if ("getInfoFromChapter".equals(intent.getAction())) {
				// Deletes word-<bookItem>, with bookItem defaulting to 10, so the book reads as
				// not downloaded, then toasts that it will be downloaded again after a restart.
				pos = intent.getIntExtra("bookItem", 10);
				File file = new File(CommenUtils.DIR_WORD_PATH + "word-" + pos);
				if (file.exists()) {
					file.delete();
				}
				mHandler.sendEmptyMessage(5);
			}

		}

	}

	@Override
	protected void onStart() {
		// Drops the receiver from an earlier onStart first, so each start leaves exactly one
		// registration; onDestroy removes the last one.
		if (myBroadCast != null) {
			unregisterReceiver(myBroadCast);
		}
		myBroadCast = new MyBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("getInformationFromService");
		filter.addAction("getInfoFromChapter");
		registerReceiver(myBroadCast, filter);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myBroadCast);
		super.onDestroy();
	}

	/**
	 * 读写书单缓存文件
	 */
	private void getData() {
		// Relative path to the app's private book directory; its parent is created before the
		// cache is read or written.
		File file = new File(
				"data/data/com.tortebex.ts701b/book/ts_book");
		InputStream in = null;
		OutputStream out = null;
		ObjectOutputStream oo = null;
		ObjectInputStream oi = null;
		File fileExis = file.getParentFile();
		if (!fileExis.exists()) {
			fileExis.mkdirs();
		}
		// The SD card check only warns; the cache is read whether or not external storage is
		// mounted.
		if (file.exists()) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(BookList.this, "您的sdcard不存在", Toast.LENGTH_LONG).show();
					}
				});
			}
			try {
				in = new FileInputStream(file);
				oi = new ObjectInputStream(in);
				mBookLists = (ArrayList<Book>) oi.readObject();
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
					if (in != null) {
						in.close();
					}
					if (oi != null) {
						oi.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			// If the cache cannot be deserialized and is deleted, getData runs again, now taking
			// the network branch, and then returns so message 1 is sent only once.
			if (mBookLists == null && file.delete()) {
				getData(); // 缓存读不出时删掉，重新从网络获取
				return;
			}
		} else {
			try {
				// The fetched catalogue is cached so that later launches skip the network.
				mBookLists = getBookJson(CommenUtils.getJSON(
						"http://books.example/mobile/lib/home/action/item", this));
				out = new FileOutputStream(file);
				oo = new ObjectOutputStream(out);
				oo.writeObject(mBookLists);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// An IOException from fetching or writing reports failure via message 2 and
				// returns before message 1, so no adapter is set.
				mHandler.sendEmptyMessage(2);
				return;
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (oo != null) {
						oo.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		// Reached after a cache read or a successful fetch; the UI thread then builds mMap and the
		// adapter.
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * 监听获取网络
	 * 
	 * @param activity
	 * @return
	 */
	public boolean detect(Activity activity) {
		// True only when the connectivity service exists and reports an active network that is
		// available.
		boolean flag;
		Context context = activity.getApplicationContext();
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			flag = false;
		} else {
			NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
			if ((activeNetwork == null) || (!activeNetwork.isAvailable())) {
				flag = false;
			} else {
				flag = true;
			}

		}
		return flag;

	}

	/**
	 * listview适配器
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBookLists.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mDownText;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup parent) {
			// Each call inflates a fresh row and fills the shared viewHold with its views, then
			// sets the text and cover at the end.
			final Book book = mBookLists.get(position);
			final String bookName = book.getName();
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
					BookList.this).inflate(R.layout.bookitem_linearlayout, null);
			viewHold.nameTextHolder = (TextView) linearLayout
					.findViewById(R.id.booksName);
			viewHold.bookImageHolder = (ImageView) linearLayout
					.findViewById(R.id.bookImage);
			viewHold.planTextHolder = (TextView) linearLayout
					.findViewById(R.id.planName);
			viewHold.progressBar = (ProgressBar) linearLayout
					.findViewById(R.id.download_progress);
			viewHold.progressBar.setVisibility(View.GONE);
			mDownText = (TextView) linearLayout.findViewById(R.id.startStudy);
			if (!mDownTextView.containsKey(book.getItemid())) {
				mDownTextView.put(book.getItemid(), mDownText);
			}
			// A book counts as downloaded when DIR_WORD_PATH holds a file named word-<itemid>, and
			// its download button is then hidden; for example, word-2 hides the button for itemid
			// 2.
			final File file = new File(CommenUtils.DIR_WORD_PATH);
			if (file.exists()) {
				File filesA[] = file.listFiles();
				int fileALength = filesA.length;
				if (fileALength > 0) {
					for (int j = 0; j < fileALength; j++) {
						if (filesA[j].getName().equals(
								"word-" + book.getItemid())) {
							mDownText.setVisibility(View.GONE);
						}
					}
				}
			}
			mDownText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (detect(BookList.this)) {
						if (!file.exists()) {
							file.mkdirs();
						}
						// The mMap flag stops a second start while one is running: the first tap
						// sets it and starts DownLoadService, and later taps only toast until a
						// broadcast clears it.
						if (!mMap.get(position)) {
							mMap.put(position, true);
							isDownOver = position;
							ifStartService(book, bookName);
						} else {
							mHandler.sendEmptyMessage(3);
						}

					} else {
						mHandler.sendEmptyMessage(4);
					}
				}

				/**
				 * 开启下载服务
				 * 
				 * @param book
				 * @param bookName
				 */
				private void ifStartService(final Book book,
						final String bookName) {
					Intent intent = new Intent(BookList.this,
							DownLoadService.class);

					// The whole Book is handed to DownLoadService as a serializable extra.
					intent.putExtra("book", book);
					startService(intent);

				}
			});
			viewHold.nameTextHolder.setText(bookName);
			viewHold.planTextHolder.setText(book.getWordsnum() + "词");
			viewHold.bookImageHolder.setBackgroundResource(bookImages[position]);
			return linearLayout;
		}

	}

	/**
	 * onitemclicklistener
	 */
	class ListClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parentView, View view,
				int position, long id) {
			// Unlike getView, this looks for word-(position+1), so row 0 matches word-1.
			Book book = mBookLists.get(position);
			listState = 0;
			String file_word_path = CommenUtils.DIR_WORD_PATH;
			File main_word_file_path = new File(file_word_path);
			if (main_word_file_path.exists()) {
				File files[] = main_word_file_path.listFiles();
				int len1 = files.length;
				if (len1 > 0) {
					for (int i = 0; i < len1; i++) {
						if (files[i].getName().equals("word-" + (position + 1))) {
							// Only a finished download opens ChapterList; the book's name and word
							// count are first saved to preferences named book-<itemid>.
							if (!mMap.get(position)) {
								Intent intent = new Intent(BookList.this,
										ChapterList.class);
								intent.putExtra("book", book);
								SharedPreferences mShareSharedPreferences = getSharedPreferences(
										"book-" + book.getItemid(),
										Context.MODE_PRIVATE);
								SharedPreferences.Editor mShareEditor = mShareSharedPreferences.edit();
								mShareEditor.putString("bookName",
										book.getName());
								mShareEditor.putInt("wordNum",
										book.getWordsnum());
								mShareEditor.commit();
								startActivity(intent);
								return;
							} else {
								mHandler.sendEmptyMessage(3);
								return;
							}
							
						} else {
							// listState equals the file count only when no file matched; for
							// example, 5 files and no match give 5 and the not-downloaded toast.
							// If the directory is missing, nothing is shown.
							listState++;
						}
					}
				}
				if (listState == len1) {
					Toast.makeText(BookList.this, "您还没有下载", Toast.LENGTH_LONG).show();
				}
			}
			listState = 0;
		}

	}
	
	/**
	 * 联系控件
	 */
	class ViewHold {
		TextView nameTextHolder;
		ImageView bookImageHolder;
		TextView planTextHolder;
		ProgressBar progressBar;

	}
}
