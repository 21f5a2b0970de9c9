/*
 * Loads a saved list of words from external storage each time the screen resumes, drops entries
 * that share the same word text, and shows them in a list where tapping a row expands or collapses
 * its detail area. onResume fills allNewWords through getDataFromSDCard, builds newWordsList from
 * a HashMap, resets every row in isClick to collapsed, then posts message 0 to mHandler, which
 * creates MyAdapter and attaches it. The adapter reads wordSize, isClick and newWordsList, so all
 * three must be rebuilt before that message is handled. The edit icon hands the deduplicated list
 * to AddWordEdit, which writes its changes back to the same file that is read here on the next
 * resume.
 */
package com.tortebex.ts701b.add_new_word;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortebex.ts701b.R;
import com.tortebex.ts701b.entity.Word;
import com.tortebex.ts701b.util.CommenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AddNewWordActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
    /**
     * Raw list as read from the file, duplicates included; replaced by a new list on every
     * getDataFromSDCard call.
     */
    private ArrayList<Word> allNewWords=null;
    private MyAdapter myAdapter;
    /**
     * Expanded state per row position, keys 0 to wordSize-1; all false after each onResume.
     */
    private HashMap<Integer, Boolean> isClick=null;
	/**
	 * Keyed by word text, and a later put replaces an earlier one, so if two entries are both
	 * "apple" only the one read last is kept.
	 */
	private HashMap<String, Word> myWords=null;
	private Handler mHandler;
	private int mSize=0; 
	/**
	 * Number of distinct words, which getCount returns as the row count.
	 */
	private int wordSize=0;
	private ListView mWordList;
	private ImageView mImageEdit;
	/**
	 * Deduplicated words in row order; this is the list the edit screen receives.
	 */
	private ArrayList<Word> newWordsList = null;
	
	private void init() {
		mWordList = (ListView) findViewById(R.id.listView1);
		mImageEdit = (ImageView) findViewById(R.id.editImage);

	}

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_new_word_first_layout);
		
		init();
		mImageEdit.setOnClickListener(this);
		
		// Created with no arguments in onCreate, so it is bound to the main thread and the adapter
		// is set up on the UI thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					
					myAdapter = new MyAdapter();
					mWordList.setAdapter(myAdapter);
					mWordList.setOnItemClickListener(AddNewWordActivity.this);
					break;

				default:
					break;
				}

			};
		};
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {

		getDataFromSDCard();

		// getDataFromSDCard first assigns an empty list, which is kept when storage is not
		// mounted, the file is absent or reading throws.
		mSize = allNewWords.size();
		// 去除重复的数据
		myWords=new HashMap<String,Word>();
		newWordsList = new ArrayList<Word>();
		for (int i = 0; i < mSize; i++) {
			myWords.put(allNewWords.get(i).getWords(), allNewWords.get(i));
		}
		wordSize=myWords.size();
		// Row order follows the HashMap's iteration order, not the order in the file.
		Iterator<Word> words = myWords.values().iterator();
        while (words.hasNext()) {
        	Word value = words.next();
        	newWordsList.add(value);
        }
        // A fresh map each resume, sized to the new word count, so every row starts collapsed.
        isClick=new HashMap<Integer,Boolean>();
        for (int j = 0; j < wordSize; j++) {
        	isClick.put(j, false);
		}
	    
		// Sent only after all list state is rebuilt; the handler then builds a new adapter on
		// every resume.
		mHandler.sendEmptyMessage(0);


		super.onResume();
	}

	/**
	 * Reads the whole list with one readObject call on the serialized stream and stores it in
	 * allNewWords as well as returning it.
	 */
	private ArrayList<Word> getDataFromSDCard() {
		allNewWords = new ArrayList<Word>();

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
			// 声明ObjectInputStream类的引用
			ObjectInputStream objectInputStream = null;
			// 声明文件输入流
			InputStream in = null;
			File file = new File(CommenUtils.ADD_NEW_WORD);
			try {
				if (file.exists()) {
					in = new FileInputStream(file);
					objectInputStream = new ObjectInputStream(in);
					// 读取文件中保存的生词列表
					allNewWords = (ArrayList<Word>) objectInputStream.readObject();
					objectInputStream.close();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
				Log.e("Exception", "StreamCorruptedException");
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Exception", "IOException");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.e("Exception", "ClassNotFoundException");
			}

		}
		return allNewWords;
	}

	/**
	 * The edit icon passes newWordsList under "allWords", the key AddWordEdit reads.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editImage:
			// 进入编辑页面
			Intent toEditIntent = new Intent(AddNewWordActivity.this,
					AddWordEdit.class);
			toEditIntent.putParcelableArrayListExtra("allWords", newWordsList);
			startActivity(toEditIntent);
			break;

		default:
			break;
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Flips the row's state; tapping row 2 twice goes false, true, false.
		if (isClick.get(position)) {
			
			isClick.put(position, false);
		}else {
			
			isClick.put(position, true);
		}
		// Redraws the rows so getView applies the new visibility.
		myAdapter.notifyDataSetChanged();
	}
	class MyAdapter extends BaseAdapter{

		public int getCount() {
			
			return wordSize;
		}

		public Object getItem(int position) {
			
			// Returns the position itself, not the Word.
			return position;
		}

		public long getItemId(int position) {
			
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; every view below is set again, so the recycled
			// row shows the current word.
			if (convertView == null) {
				convertView = LayoutInflater.from(AddNewWordActivity.this).inflate(
						R.layout.add_new_word_first_layout_item, null);
			}
			LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
			
			// Detail area is shown only for rows marked true in isClick.
			if (!isClick.get(position)) {
				
				linear.setVisibility(View.GONE);
			}else {
				
				linear.setVisibility(View.VISIBLE);
			}
			Word addWord = newWordsList.get(position);
			//判断难度，显示不同的imag
			ImageView image = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView wordText = (TextView) convertView.findViewById(R.id.textView1);
			wordText.setText(addWord.getWords());
			
			TextView chmeansWord = (TextView) convertView.findViewById(R.id.textView2);
			chmeansWord.setText(addWord.getChmeans());
			
			TextView speakWord = (TextView) convertView.findViewById(R.id.textView3);
			// The pronunciation is parsed as HTML so its markup renders, then wrapped in square
			// brackets.
			speakWord.setText("["+Html.fromHtml(addWord.getSpeak())+"]");
			
			// Word class 0 to 4 selects word_class_1 to word_class_5; any other value sets no
			// drawable.
			switch (addWord.getWordClass()) {
			
			case 0:
				image.setImageDrawable(getResources().getDrawable(R.drawable.word_class_1));
				break;
			case 1:
				image.setImageDrawable(getResources().getDrawable(R.drawable.word_class_2));
				break;
			case 2:
				image.setImageDrawable(getResources().getDrawable(R.drawable.word_class_3));
				break;
			case 3:
				image.setImageDrawable(getResources().getDrawable(R.drawable.word_class_4));
				break;
			case 4:
				image.setImageDrawable(getResources().getDrawable(R.drawable.word_class_5));
				break;

			default:
				break;
			}

			return convertView;
		}
		
	}

}
