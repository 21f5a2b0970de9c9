/*
 * Lets the user check, uncheck and delete words from the list passed in by AddNewWordActivity,
 * then start a study or exam screen with the checked words. onCreate reads the "allWords" extra
 * into allNewWords, marks every position checked in mapCheck and attaches MyAdapter, which reads
 * allNewWords, mSize and mapCheck. A delete tap in a row posts the row position to mHandler, which
 * removes that word, recomputes mSize, rechecks everything and refreshes the list. onPause writes
 * allNewWords to CommenUtils.ADD_NEW_WORD, the file the previous screen reloads on resume, so
 * deletions persist. sendDataToOther must run before wordArray and wordStudyIntent are read.
 */
package com.tortebex.ts701b.add_new_word;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortebex.ts701b.R;
import com.tortebex.ts701b.booklist.ChapterWordsStudy;
import com.tortebex.ts701b.booklist.ExamWordsStudy;
import com.tortebex.ts701b.entity.Word;
import com.tortebex.ts701b.util.CommenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public class AddWordEdit extends Activity implements View.OnClickListener{

	private TextView mSelectAll;
	private TextView mSelectInverse;
	private TextView mOver;
	private ListView mWordList;
	private MyAdapter myAdapter;
	private Handler mHandler;
	private ImageView mStartStudy;
	private ImageView mStartChoice;
	private ImageView mStartExam;
	/**
	 * Request code used by startActivityForResult for both the study and the exam screen.
	 */
	private final int RESULTCODE=1;
	private ArrayList<Word> allNewWords=null;
	/**
	 * Row count returned by getCount; set to allNewWords.size() in onCreate and after each delete.
	 */
	private int mSize=0;
	/**
	 * Checked words gathered by the latest sendDataToOther call.
	 */
	private ArrayList<Word> wordArray=null;
	private Intent wordStudyIntent=null;
	/**
	 * Holds the checkbox of the row bound most recently; getItem returns it whatever the position.
	 */
	CheckBox checked;
	
	/**
	 * Checked state per row position; getView and sendDataToOther unbox these values, so every
	 * position below mSize needs an entry.
	 */
	private HashMap<Integer, Boolean> mapCheck=new HashMap<Integer, Boolean>();
	/**
	 * Marks positions 0 to mSize-1 as checked; used by onCreate, after a delete and by the
	 * select-all button.
	 */
	private void initCheckBox() {

		
		for (int i = 0; i < mSize; i++) {
			mSize=allNewWords.size();
			mapCheck.put(i, true);
		}
	}

	
	private void init() {

		mSelectAll = (TextView) findViewById(R.id.textView1);
		mSelectInverse = (TextView) findViewById(R.id.textView2);
		mOver = (TextView) findViewById(R.id.textView3);
		mWordList = (ListView) findViewById(R.id.listView1);
		mStartStudy = (ImageView) findViewById(R.id.startStudy);
		mStartChoice = (ImageView) findViewById(R.id.startChoice);
		mStartExam = (ImageView) findViewById(R.id.startExam);

	}
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before init, because findViewById looks up views in it.
		setContentView(R.layout.addnew_word_layout);
		
		init();
		
		getDataFromFirstAct();
		// mSize has to be set before initCheckBox, since it starts at 0 and the loop would mark
		// nothing; with 5 words, positions 0 to 4 become true.
		mSize = allNewWords.size();
		initCheckBox();
		
		myAdapter = new MyAdapter();
		mWordList.setAdapter(myAdapter);
		
		mStartStudy.setOnClickListener(this);
		mStartChoice.setOnClickListener(this);
		mStartExam.setOnClickListener(this);
		mSelectAll.setOnClickListener(this);
		mSelectInverse.setOnClickListener(this);
		mOver.setOnClickListener(this);
		
		// Every message is treated as a delete request, whatever its what value.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				
				// arg1 is an int, so this removes by index: deleting row 1 of [a, b, c] leaves [a,
				// c], and later rows shift up one position.
				allNewWords.remove(msg.arg1);
				mSize=allNewWords.size();
				
				// Because positions have shifted, all checks are reset to true rather than kept.
				initCheckBox();
				myAdapter.notifyDataSetChanged();
			};
		};
		
		super.onCreate(savedInstanceState);
	}
	@SuppressWarnings({ "unchecked", })
	private ArrayList<Word> getDataFromFirstAct() {

		Intent intent =  getIntent();
		allNewWords = intent.getParcelableArrayListExtra("allWords");
		return allNewWords;
		
	
		
	}
	/**
	 * Runs whenever the screen leaves the foreground, including when a study screen starts or
	 * finish is called.
	 */
	protected void onPause() {
		//进行文件保存
		// 声明ObjectOutputStream类的引用 
	    ObjectOutputStream out = null; 
	    // 声明文件输出流 
	    OutputStream os = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
				File file = new File(CommenUtils.ADD_NEW_WORD);
	        try { 
	            // Missing parent directories are created first, because FileOutputStream cannot
	            // create them.
	            if( !file.getParentFile().exists() ) { 
	                file.getParentFile().mkdirs(); 
	                file.createNewFile(); 
	            } 
	            os = new FileOutputStream( file ); 
	            out = new ObjectOutputStream( os ); 
	            // 把对象写入到文件流里 
	            out.writeObject(allNewWords); 
	        } catch (FileNotFoundException e) { 
	            e.printStackTrace(); 
	        } catch (IOException e) { 
	            e.printStackTrace(); 
	        }finally { 
	            try { 
	                // 先关闭对象流，使缓冲的数据写入文件
	                if( out!=null ) out.close(); 
	                if( os!=null ) os.close(); 
	            } catch (IOException e) { 
	                e.printStackTrace(); 
	            } 
	        } 
	    } 
		super.onPause();
	}

	class MyAdapter extends BaseAdapter {

		public int getCount() {

			return mSize;
		}

		public Object getItem(int position) {
			return checked;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			
			if (convertView == null) {
				convertView = LayoutInflater.from(AddWordEdit.this).inflate(
						R.layout.addnew_word_layout_item, null);
			}

			Word addWord = allNewWords.get(position);
			ImageView image = (ImageView) convertView
					.findViewById(R.id.imageView1);
			TextView text = (TextView) convertView.findViewById(R.id.textView1);
			text.setText(addWord.getWords());

			TextView deletText = (TextView) convertView
					.findViewById(R.id.textView2);
			// A new listener is attached on every bind, so the captured position always matches
			// the row now shown.
			deletText.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Message message = mHandler.obtainMessage();
					message.arg1 = position;
					message.what = 0;
					mHandler.sendMessage(message);

				}
			});
			checked = (CheckBox) convertView.findViewById(R.id.checkBox1);
			
			// The new listener replaces the one left on a recycled row before setChecked runs, so
			// the callback that setChecked may fire writes to this position and not to a stale
			// one.
			checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					mapCheck.put(position, isChecked);
					
					
				}
			});
			
			checked.setChecked(mapCheck.get(position));
			// 判断难度，显示不同的imag
			switch (addWord.getWordClass()) {

			case 0:
				image.setImageDrawable(getResources().getDrawable(
						R.drawable.word_class_1));
				break;
			case 1:
				image.setImageDrawable(getResources().getDrawable(
						R.drawable.word_class_2));
				break;
			case 2:
				image.setImageDrawable(getResources().getDrawable(
						R.drawable.word_class_3));
				break;
			case 3:
				image.setImageDrawable(getResources().getDrawable(
						R.drawable.word_class_4));
				break;
			case 4:
				image.setImageDrawable(getResources().getDrawable(
						R.drawable.word_class_5));
				break;

			default:
				break;
			}
			return convertView;
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			
			initCheckBox();
			myAdapter.notifyDataSetChanged();
			
			break;
		case R.id.textView2:
			//反选所有单词
			for (int i = 0; i < mSize; i++) {
				if (mapCheck.get(i)) {
					mapCheck.put(i, false);
				}else {
					mapCheck.put(i, true);
				}
			}
			myAdapter.notifyDataSetChanged();
			break;
		case R.id.textView3:

			// Finishing also triggers onPause, which saves the list.
			finish();
			break;

		case R.id.startStudy:
			// Study screen receives the checked words under "SelectWord" and the int 1 under
			// "ToChapterWordsStu"; a selection of zero words only shows a toast.
			sendDataToOther(ChapterWordsStudy.class, "SelectWord", "ToChapterWordsStu", 1);
			if (wordArray.size() == 0) {
				Toast.makeText(this, "请先加入生词！", Toast.LENGTH_LONG).show();
			}else {
				
				startActivityForResult(wordStudyIntent, RESULTCODE);
			}
			break;
		case R.id.startExam:
			
			// Exam screen receives the words under "chapterSelectWord" and 0 under "chapter"; it
			// needs more than four checked words, so 4 shows a toast and 5 starts the exam.
			sendDataToOther(ExamWordsStudy.class, "chapterSelectWord", "chapter", 0);
			
			if (wordArray.size() <= 4) {
				
				Toast.makeText(this, "单词过少，不用进入考试", Toast.LENGTH_LONG).show();
			}else {
				startActivityForResult(wordStudyIntent, RESULTCODE);
			}
		default:
			break;
		}

	}
	
	/**
	 * Walks every list position up to the adapter count, which is mSize, copies the words checked
	 * in mapCheck into a new wordArray in list order, and builds wordStudyIntent for the given
	 * screen with that list under str1 and code under str2.
	 */
	private void sendDataToOther(Class<?> cla, String str1, String str2,int code) {
	//将list中选中的值传给单词学习
	    int length = mWordList.getCount();
		wordArray = new ArrayList<Word>();
		for (int i = 0; i < length; i++) {
			if (mapCheck.get(i)) {
				wordArray.add(allNewWords.get(i));
			}
		}
		wordStudyIntent = new Intent(
				AddWordEdit.this, cla); 
		wordStudyIntent.putParcelableArrayListExtra(str1, wordArray);
		wordStudyIntent.putExtra(str2, code);
		
	}

}
