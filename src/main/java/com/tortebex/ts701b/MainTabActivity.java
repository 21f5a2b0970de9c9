/*
 * Shows four tabs, each running its own activity, under a title bar whose text and visibility
 * follow the selected tab, and covers them with a splash animation until a "toMainTable" broadcast
 * arrives. onCreate creates the handler before it registers the receiver and before initSplash
 * runs, because both of those use it. The receiver turns a normal broadcast into a DOWNOVER
 * message, and the handler then stops the animation and hides the splash. A broadcast whose
 * "error" extra equals "error" closes the activity instead.
 */
package com.tortebex.ts701b;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.tortebex.ts701b.add_new_word.AddNewWordActivity;
import com.tortebex.ts701b.booklist.BookList;
import com.tortebex.ts701b.summar.SummeryActivity;

public class MainTabActivity extends TabActivity {
	/**
	 * Message code that the receiver sends and the handler matches to end the splash.
	 */
	private final int DOWNOVER = 0;
	private Handler mHandler;
	private View mTitleBar;
	private TextView mText;
	private AnimationDrawable mBackground;
	private MyBroadCast myBroadCast;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		mTitleBar = findViewById(R.id.relativeLayout1);
		mText = (TextView) findViewById(R.id.textView1);
		mText.setText("书籍列表");
		// 获取TabHost
		TabHost tabHost = getTabHost();
		// Created on the main thread in onCreate, so handleMessage and the delayed splash start
		// both run on the UI thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNOVER:
					mBackground.stop();
					// The receiver is unregistered here, when the first load-finished message is
					// handled, or at destroy if the screen closes before that.
					unregisterReceiver(myBroadCast);
					myBroadCast = null;
					findViewById(R.id.splash).setVisibility(View.GONE);
					break;
				}
			};
		};
		myBroadCast = new MyBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("toMainTable");
		registerReceiver(myBroadCast, filter);
		initTab(tabHost);
		initSplash();
	}

	@Override
	protected void onDestroy() {
		// The handler sets the field to null once it has unregistered, so this check keeps the
		// receiver from being unregistered twice, which Android rejects with an
		// IllegalArgumentException.
		if (myBroadCast != null) {
			unregisterReceiver(myBroadCast);
		}
		super.onDestroy();
	}

	private void initTab(TabHost tabHost) {
		// 添加tab标签
		addTab(tabHost, BookList.class, "书籍", R.drawable.book_lists);
		addTab(tabHost, AddNewWordActivity.class, "生词本",
				R.drawable.new_word);
		addTab(tabHost, SummeryActivity.class, "统计", R.drawable.summery_bg);
		addTab(tabHost, MoreChoiceActivity.class, "更多", R.drawable.more_choice);
		tabHost.setOnTabChangedListener(new TabChange());
	}

	/**
	 * The tab tag doubles as its visible label and as the tabId that TabChange compares, so a
	 * label change must be matched there.
	 */
	private void addTab(TabHost tabHost, Class<?> clazz, String tabSpec, int id) {
		Intent intent = new Intent(this, clazz);
		tabHost.addTab(tabHost.newTabSpec(tabSpec)
				.setIndicator(createTab(tabSpec, id)).setContent(intent));
	}

	private View createTab(String tabStr, int id) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setText(tabStr);
		imageView.setBackgroundResource(id);
		return view;
	}

	private void initSplash() {
		View splash = findViewById(R.id.progress);
		splash.setBackgroundResource(R.anim.splash);
		mBackground = (AnimationDrawable) splash.getBackground();
		// The animation starts 300 ms after onCreate, posted through the same handler that later
		// stops it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mBackground.start();
			}
		}, 300);
	}

	/**
	 * The new-word tab hides the title bar and the other three show it; a tabId that matches none
	 * of the labels leaves the bar unchanged.
	 */
	class TabChange implements OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			if ("书籍".equals(tabId)) {
				mText.setText("书籍列表");
				mTitleBar.setVisibility(View.VISIBLE);
			}
			if ("生词本".equals(tabId)) {
				mText.setText("生词本");
				mTitleBar.setVisibility(View.GONE);
			}
			if ("统计".equals(tabId)) {
				mText.setText("统计");
				mTitleBar.setVisibility(View.VISIBLE);
			}
			if ("更多".equals(tabId)) {
				mText.setText("更多");
				mTitleBar.setVisibility(View.VISIBLE);
			}
		}
	}

	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives null, which fails the comparison and so counts as success. The
			// error path finishes the activity without hiding the splash, and onDestroy then
			// unregisters the receiver.
			String error = intent.getStringExtra("error");
			if ("error".equals(error)) {
				finish();
			} else
				mHandler.sendEmptyMessage(DOWNOVER);
		}
	}
}
