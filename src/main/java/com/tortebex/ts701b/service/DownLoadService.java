/*
 * Downloads a book's data over HTTP and saves it as a file named word- plus the item id under
 * CommenUtils.DIR_WORD_PATH. onHandleIntent runs on the IntentService worker thread, queues the
 * Book from the "book" extra, then calls download until the queue is empty. Each download removes
 * the head entry in its finally block and broadcasts "getInformationFromService" with the item id
 * as "position", whatever the outcome. Toasts and notification updates are posted through
 * mHandler, which is created on the main thread, so they run there.
 */
package com.tortebex.ts701b.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tortebex.ts701b.MainTabActivity;
import com.tortebex.ts701b.R;
import com.tortebex.ts701b.entity.Book;
import com.tortebex.ts701b.util.CommenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.LinkedList;

public class DownLoadService extends IntentService {

	private Intent intent = new Intent();
	private Notification mNoti;
	private NotificationManager mNofiMan;
	/**
	 * A single id means each new download replaces the previous notification instead of adding
	 * another.
	 */
	private static final int NOTIID = 0;
	int i = 0;
	private Handler mHandler;
	/**
	 * Pending books, read and changed only from onHandleIntent and download, which both run on the
	 * worker thread.
	 */
	private LinkedList<Book> bookInfo = new LinkedList<Book>();
	/**
	 * The system instantiates the service through this no-argument constructor; the worker thread
	 * is named "download".
	 */
	public DownLoadService() {
		super("download");
	}
	public DownLoadService(String name) {
		super(name);
	}
	public void onCreate(){
		// onCreate runs on the main thread, so this Handler posts its Runnables to the main
		// thread.
		mHandler = new Handler();
		 super.onCreate();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Book book=(Book)intent.getSerializableExtra("book");
		if(!bookInfo.contains(book)){
			bookInfo.add(book);
		}
		// download always removes the head entry in its finally block, so every pass shrinks the
		// queue by one and the loop ends.
		while(bookInfo.size() > 0){
			download();				
		}	
	}
	

	public void download() {
		InputStream is  = null;
		FileOutputStream out = null;
		Intent myIntent = new Intent();
		myIntent.setAction("getInformationFromService");
		Book book = bookInfo.get(0);
		int bookPosition = book.getItemid();
		myIntent.putExtra("position",bookPosition );
		String bookName = book.getName();
		try {
			
			String state = Environment.getExternalStorageState();
			// Only a removed card aborts; any other storage state falls through to the download
			// attempt.
			if (state.equals(Environment.MEDIA_REMOVED)) {
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(DownLoadService.this,
								"您的sdcard不存在", Toast.LENGTH_LONG).show();
					}
				});
				// The finally block still runs after this return, so the entry is removed and the
				// broadcast sent, but the completion toast below is skipped.
				return;
			} else {
				String bookurl = "http://library.example/mobile/lib/home/itemid/";
				URL url = new URL(bookurl + bookPosition);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Only status 200 counts as success. Any other status becomes an IOException so
				// the shared failure handling runs.
				if (conn.getResponseCode() == 200) {
					
					// Sets mNoti and mNofiMan, which the completion Runnable later reuses.
					showNotify(NOTIID, bookName);
					is = conn.getInputStream();
					conn.getContentLength();
					
					//书籍保存的地址
					File wordFile = new File(CommenUtils.DIR_WORD_PATH, "word-" + bookPosition);
					
					
					File file = wordFile.getParentFile();
					// Only when the directory is missing are it and an empty file created here;
					// otherwise FileOutputStream creates or truncates the file itself.
					if (!file.exists()) {
						file.mkdirs();
						wordFile.createNewFile();
					}
					out = new FileOutputStream(wordFile);
					// Copies in 102400-byte chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[102400];
					int len;
					while ((len = is.read(buffer)) != -1) {
						
						out.write(buffer, 0, len);
					}
				} else {
					throw new IOException("连接服务器失败");
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
			// out is non-null only after the file was opened, so the partial file is deleted only
			// if writing had begun.
			if (out != null) {
				//下载中断，删掉不完整的文件
				new File(CommenUtils.DIR_WORD_PATH, "word-" + bookPosition).delete();
			}
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(DownLoadService.this,
							"连接服务器失败", Toast.LENGTH_LONG).show();
				}
			});
			return;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs on every exit path, so the loop in onHandleIntent always advances and receivers
			// hear about each book.
			bookInfo.remove(0);
			DownLoadService.this.sendBroadcast(myIntent);
		}
		// Reached only when the try block completes without returning early or catching an
		// exception.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(DownLoadService.this, "下载完成", Toast.LENGTH_LONG).show();
				DownLoadService.this.mNoti.contentView.setTextViewText(R.id.imageView1, "下载完成");
				DownLoadService.this.mNofiMan.notify(DownLoadService.NOTIID, DownLoadService.this.mNoti);
			}
		});
	}
		
	/**
	 * Builds a fresh notification from the notify_label layout showing the book name.
	 * FLAG_AUTO_CANCEL dismisses it when tapped, and the tap opens MainTabActivity.
	 */
	private void showNotify(int NOTIID, String bookName) {
		mNoti = new Notification(R.drawable.btn_downloadlist, "开始下载",
				System.currentTimeMillis());
		Intent intent = new Intent(this, MainTabActivity.class);
		mNoti.flags = Notification.FLAG_AUTO_CANCEL;
		mNoti.contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		RemoteViews view = new RemoteViews(getPackageName(), R.layout.notify_label);
		mNoti.contentView = view;
		mNoti.contentView.setTextViewText(R.id.textView1, bookName);
		
		mNofiMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNofiMan.notify(NOTIID, mNoti);
	}

	private void updateNotify(int progress, int fileLength) {
		RemoteViews view = mNoti.contentView;
		// Gives a percentage with two decimals; for example, progress 512 of fileLength 2048 shows
		// 25.00%. A fileLength of 0 makes the double division yield Infinity or NaN rather than
		// throw.
		double d = progress * 100.0 / fileLength;
		DecimalFormat myformat = new DecimalFormat("#0.00");
		String m = myformat.format(d);
		view.setTextViewText(R.id.progressBar1, m + "%");
		mNofiMan.notify(NOTIID, mNoti);
	}
}
