/*
 * Runs a timed vocabulary exam over the words passed in the launching intent, showing one question
 * at a time in a one-row ListView whose adapter is replaced for each question. The main-thread
 * Handler drives the flow: message 3 picks the next word and question type through executeAdapter,
 * PAUSETIME advances the elapsed-time label, and STOPTIME ends the exam and opens the result
 * dialog. Each answer listener updates the shared counters mwordPosition and trueCount and the
 * word's RecordExam, then posts message 3 again after a short delay. When opened for a chapter
 * ("chapter" extra equal to 1), earlier results are read at startup from a per-book serialized
 * file, and a finished exam is stored under the chapter number and written back in onPause.
 */
package com.tortebex.ts701b.booklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortebex.ts701b.R;
import com.tortebex.ts701b.entity.Book;
import com.tortebex.ts701b.entity.RecordExam;
import com.tortebex.ts701b.entity.Word;
import com.tortebex.ts701b.util.CommenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 	单词考试的具体界面实现
 */
public class ExamWordsStudy extends Activity implements OnClickListener{
	private ImageView backImage,editImage,stopImage,pauseImage;  //1,2,3,4依次为返回，编辑，停止，暂停
	private TextView mTimeText; //时间段上显示
	private ProgressBar mProgress;
	private ListView mList;
	
	/**
	 * Elapsed exam seconds, raised by one on each PAUSETIME message handled by mHandler.
	 */
	private int mTime = 0;
	/**
	 * Handler message codes; the value 3, written as a literal, means "show the next question".
	 */
	private final int STOPTIME = 1,PAUSETIME = 0;
	/**
	 * Volatile because the timer thread reads it while click handlers on the main thread write it.
	 */
	private volatile boolean isPause = false;		
	private volatile Thread timer; //正在计时的线程，换掉或置空后旧线程结束
	private ArrayList<Word> lstData = new ArrayList<Word>();
	
	/**
	 * ADAPTERNUM - 1 is used to choose between two remaining question types, ADAPTERNUM to choose
	 * among all three.
	 */
	final int ADAPTERNUM = 3; //将adapter分为三大种
	/**
	 * Number of questions answered so far; it sets the progress bar, ends the exam when it reaches
	 * lstData.size(), and is the divisor of the score.
	 */
	private int mwordPosition = 0;
	/**
	 * Correct answers in the current exam; the score is trueCount*100/mwordPosition.
	 */
	private int trueCount = 0;  //计数变量
	/**
	 * Shared by DataAdapter1 and DataAdapter3: reset to false at the start of getView so click
	 * listeners are attached, set to true once a box is answered.
	 */
	private boolean isFirst = false;
	private ArrayList<RecordExam> mExamList = new ArrayList<RecordExam>();
	/**
	 * Per-word records keyed by word id, filled by allToMap just before saving.
	 */
	private HashMap<Integer, RecordExam>examMap = null;
	/**
	 * Chapter number to a six-slot result array; the whole map, holding every chapter of the book,
	 * is what gets serialized to the book file.
	 */
	private HashMap<Integer, Object[]>objectMap = new HashMap<Integer,Object[]>();

	private Book mBook;
	private Object[] mObject;
	private int fromWhere;
	private int pos;  //当前章节数，在getWordsFromChapterWords（）方法中被重新赋值！
	
	/**
	 * Once posted, reposts itself on mHandler every second; removeCallbacks(timeRun) breaks that
	 * chain.
	 */
	private Runnable timeRun = new Runnable() {
		
		@Override
		public void run() {
			mHandler.postDelayed(timeRun, 1000);
		}
	};
	private Handler mHandler;
	
	/**
	 * Looks up the views from the layout, so it must run after setContentView.
	 */
	private void init(){
		backImage = (ImageView) findViewById(R.id.bookDetailBack);
		editImage = (ImageView) findViewById(R.id.editImage);
		stopImage = (ImageView) findViewById(R.id.stopImage);
		pauseImage = (ImageView) findViewById(R.id.pauseImage);
		mTimeText = (TextView) findViewById(R.id.timeText);
		mProgress = (ProgressBar) findViewById(R.id.progressBar1);
		mList = (ListView) findViewById(R.id.grid);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_exam_layout);
		init();
		// Must come before setMax and initResult, because it replaces lstData with the intent's
		// word list.
		getWordsFromChapterWords();
		backImage.setOnClickListener(this);
		editImage.setOnClickListener(this);
		stopImage.setOnClickListener(this);
		pauseImage.setOnClickListener(this);
		// Progress is set to mwordPosition before each question, so with 10 words the max is 9 and
		// the last question shows a full bar.
		mProgress.setMax(lstData.size() - 1); //设置进度条最大值
		initResult();
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PAUSETIME:
					mTime = mTime + 1;
					// For example, mTime 125 shows "2分5秒"; below 60 only the seconds are shown.
					if(mTime/60 != 0){
						mTimeText.setText("" + mTime/60 + "分" + mTime%60 + "秒");
					}else{
						mTimeText.setText("" + mTime + "秒");
					}
						break;
				case STOPTIME:
					// Setting isPause ends the timer thread's loop so no more ticks are counted.
					isPause = true;
					mHandler.removeCallbacks(timeRun);
					executeStop();	  //考试完毕，执行结果界面
					break;
				case 3:
					executeAdapter(); //重复执行广义上的适配器--DataAdapter
					break;
				default:
					break;
				}
			};
		};
		// Posting instead of calling directly shows the first question after onCreate has returned
		// to the main looper.
		mHandler.sendEmptyMessage(3); //直接发送广义的适配器过去，后面再生成/执行DataAdapter 
	}
	
	/**
	 * Builds one record per word in lstData order, so an index rand points to the same word in
	 * both lists. Starting a new exam clears every pass mark and count.
	 */
	private ArrayList<RecordExam> initResult(){
		mExamList.clear();
		for (int i = 0; i < lstData.size(); i++) {
			Word word = lstData.get(i);
			RecordExam exam = new RecordExam(word); //取得一个单词，放入容器
			mExamList.add(exam);  //取完词表后，记录单词考试信息
		}
		return mExamList;
	}
	
	@Override
	protected void onResume() {  //定时器
		super.onResume();
		// Each call starts a new thread that sends a tick every second while isPause is false and
		// it is still the current timer, so an older one ends. The pause dialog and the repeat
		// button clear isPause and call this again to restart counting; onPause stops it.
		timer = new Thread(){ //需要的某个时间点，记录成绩，所以用线程记时。
			public void run() {
				while (!isPause && timer == this) {
					try {
						sleep(1000);
						mHandler.sendEmptyMessage(PAUSETIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		};
		timer.start();
	}
	
	// GET选择单词信息 
	private void getWordsFromChapterWords(){
		Intent intent = getIntent();
		// Records are loaded and saved only when "chapter" is 1; with the default 2, objectMap
		// stays empty.
		fromWhere = intent.getIntExtra("chapter", 2);
		// Replaces the empty list created at construction; every later index rand refers to this
		// list.
		lstData = intent.getParcelableArrayListExtra("chapterSelectWord");
		if(fromWhere == 1){
			mBook = (Book) intent.getSerializableExtra("book");
			// Preferences are per book, named by the book's item id; the stored "chapter" (default
			// 1) becomes the key for this exam's saved result.
			SharedPreferences settingBook=this.getSharedPreferences("book-"+mBook.getItemid(),MODE_PRIVATE);
			pos = settingBook.getInt("chapter",1);
			// Needs mBook already set, since the file name is built from its item id.
			ifExist();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bookDetailBack:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.pauseImage:  //暂停键
			isPause = true;  			//停止记时
			mHandler.removeCallbacks(timeRun);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("暂停").setMessage("请选择如下操作：")
			.setPositiveButton("返回列表", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_OK);
					finish();
				}
			}).setNegativeButton("继续考试",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// isPause must be cleared before onResume, or the new timer thread would leave
					// its loop at once.
					isPause = false;
					onResume();
				}
			});
			alert.show();
			break;
		case R.id.stopImage:  //完成考试
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Picks a random word and an exam type it has not passed yet. examId holds 1, 2 and 3 at
	 * indexes 0, 1 and 2 once DataAdapter1, DataAdapter2 and DataAdapter3 have been answered
	 * correctly; 0 means untried or failed.
	 */
	private void executeAdapter(){
		// mwordPosition counts answered questions, not distinct words, so an exam always asks
		// lstData.size() questions and a word may come up again.
		if(mwordPosition <= lstData.size()-1){
			mProgress.setProgress(mwordPosition);
			RecordExam exam = null;
			int[] examId = null;
			int rand = 0,item = 0;
			// Draws random words until one gives a question: a word with some passed types gets
			// one of its unpassed types, and the loop falls through only for a word with no passed
			// type.
			do{
				rand = new Random().nextInt(lstData.size());
				exam = mExamList.get(rand);
				examId = exam.examId;
				// Only one type is left unpassed, so that type is asked; for example {0,2,3} asks
				// DataAdapter1.
				if(examId[0]== 0 && examId[1] != 0 && examId[2] != 0){
					mList.setAdapter(new DataAdapter1(rand));return;
				}
				if(examId[0] != 0 && examId[1] == 0 && examId[2] != 0){
					mList.setAdapter(new DataAdapter2(rand));return;
				}
				if(examId[0] != 0 && examId[1] != 0 && examId[2] == 0){
					mList.setAdapter(new DataAdapter3(rand));return;
				}
				if(examId[0] == 0 && examId[1] == 0 && examId[2] != 0){
					item = new Random().nextInt(ADAPTERNUM - 1);
					switch (item) {
					case 0:mList.setAdapter(new DataAdapter1(rand));return;
					case 1:mList.setAdapter(new DataAdapter2(rand));return;
					}
				}
				if(examId[0] == 0 && examId[1] != 0 && examId[2] == 0){
					item = new Random().nextInt(ADAPTERNUM - 1);
					switch (item) {
					case 0:mList.setAdapter(new DataAdapter1(rand));return;
					case 1:mList.setAdapter(new DataAdapter3(rand));return;
					}
				}
				if(examId[0] != 0 && examId[1] == 0 && examId[2] == 0){
					item = new Random().nextInt(ADAPTERNUM - 1);
					switch (item) {
					case 0:mList.setAdapter(new DataAdapter2(rand));return;
					case 1:mList.setAdapter(new DataAdapter3(rand));return;
					}
				}
				// A word that has passed all three exam types is passed over. Each answer passes at
				// most one type and an exam asks one question per word, so some word has a type left.
				if(examId[0] != 0 && examId[1] != 0 && examId[2] != 0){
					continue;
				}
			}while(examId[0] != 0 || examId[1] != 0 || examId[2] != 0);  //相信每一条单词都有机会生成适配器
			// Reached only with examId {0,0,0}, so any of the three question types may be asked.
			item = new Random().nextInt(ADAPTERNUM);
			switch (item) {
			case 0:mList.setAdapter(new DataAdapter1(rand));return;
			case 1:mList.setAdapter(new DataAdapter2(rand));return;
			case 2:mList.setAdapter(new DataAdapter3(rand));return;
			}
		}else{
			// All lstData.size() questions have been answered, so the exam ends.
			mHandler.sendEmptyMessage(STOPTIME);  //全部完成时显示结果界面
		}
	}
	
//--------------------------关键第一个Adapter	
	class DataAdapter1 extends BaseAdapter{
		int rand;
		public DataAdapter1(int rand){this.rand = rand;}

		@Override
		public int getCount() {
			// One row only, so the ListView shows exactly the current question.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final Word word = lstData.get(rand);  //当前考查的单词
			isFirst = false;
			
			// randNum is the box index that gets the correct meaning.
			int randNum = new Random().nextInt(4); //正确答案在4个选项中的随机位置，防止规律问题
			if(convertView == null){
				convertView = LayoutInflater.from(ExamWordsStudy.this).inflate(R.layout.word_exam_item1, null);
			}
			TextView wordText = (TextView) convertView.findViewById(R.id.textView1);
			final ImageView result = (ImageView) convertView.findViewById(R.id.imageView1);
			int[] checkId = new int[]{R.id.checkBox1,R.id.checkBox2,R.id.checkBox3,R.id.checkBox4};
			final CheckBox[] checkboxs = new CheckBox[4];
			for(int i = 0;i < checkboxs.length;i++){
				checkboxs[i] = (CheckBox) convertView.findViewById(checkId[i]);
				final CheckBox check = checkboxs[i];
				if(!isFirst){
					check.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final RecordExam recordExam = mExamList.get(rand);  //记录当前排位单词考试是否通过
							result.setVisibility(View.VISIBLE);
							// Compares the tapped box's text with the word's meaning, so a wrong
							// meaning that happens to equal the right one also counts as correct.
							if(word.getChmeans().equals(check.getText())){
								recordExam.examId[0] = 1;
								result.setBackgroundResource(R.drawable.exam_true);
								trueCount ++;
							}else{
								result.setBackgroundResource(R.drawable.exam_error);
							}
							recordExam.examCount[0] ++;  //单词考试次数
							mwordPosition ++;  						//完成个数
							isFirst = true;
							if(isFirst){
								for(int j = 0;j < checkboxs.length;j ++){
									// Disables all four boxes after the first tap so one question
									// cannot be counted twice.
									checkboxs[j].setClickable(false);
								}
							}
							// The next question comes 600 ms later, leaving the right or wrong
							// mark visible.
							mHandler.sendEmptyMessageDelayed(3, 600);
						}
					});
				}
			}
			wordText.setText(word.getWords());
			List<String> list = new ArrayList<String>(); //考试中单词的三个错误答案
			// Draws three distinct wrong meanings from other words. After 100 failed draws any
			// draw is taken, so a chapter with fewer than three other meanings still gets four boxes.
			for(int i = 0, tries = 0;i < 3;i ++){   //总共list中三个错误答案
				int pos = new Random().nextInt(lstData.size());
				if(pos != (rand) && !list.contains(lstData.get(pos).getChmeans()) || ++tries > 100){
					list.add(lstData.get(pos).getChmeans());
				}else{
					i--;  //与正确答案相同或重复时重新抽取
				}
			}
			// Fills the boxes in order: with randNum 2, boxes 0 and 1 get list[0] and list[1], box
			// 2 the correct meaning, box 3 list[2].
			for (int j = 0, i = 0; i < 4; i++) {
				if(i != randNum && j < 3)checkboxs[i].setText(list.get(j++));
				else checkboxs[i].setText(word.getChmeans());
			}
			return convertView;
		}
	}
//----------------------关键第二个Adapter	
	class DataAdapter2 extends BaseAdapter{
		int rand;
		public DataAdapter2(int rand){this.rand = rand;}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Word word = lstData.get(rand);
			if(convertView == null){
				convertView = LayoutInflater.from(ExamWordsStudy.this).inflate(R.layout.word_exam_item2, null);
			}
			TextView word2 = (TextView) convertView.findViewById(R.id.textView2);
			final ImageView result = (ImageView) convertView.findViewById(R.id.imageView1);
			final EditText edit = (EditText) convertView.findViewById(R.id.editText1);
			word2.setText(word.getChmeans());
			Button button = (Button) convertView.findViewById(R.id.button1);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setClickable(false); //一题只提交一次
					final RecordExam recordExam = mExamList.get(rand);
					result.setVisibility(View.VISIBLE);
					// String.equals is exact, so case and any extra spaces make the answer wrong.
					if(word.getWords().equals(edit.getText().toString())){
						recordExam.examId[1] = 2;   //单词考试通过
						trueCount ++;
						result.setBackgroundResource(R.drawable.exam_true);
					}else{
						result.setBackgroundResource(R.drawable.exam_error);
					}
					mwordPosition ++;
					recordExam.examCount[1] ++; //同类型的单词考试次数，同一单词累加
					// Next question after 300 ms so the mark is seen.
					mHandler.sendEmptyMessageDelayed(3, 300);
				}
			});
			return convertView;
		}
	}
//------------------------关键第三个Adapter	
	class DataAdapter3 extends BaseAdapter{
		int rand;
		public DataAdapter3(int rand){this.rand = rand;}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Word word = lstData.get(rand);
			isFirst = false;
			int randNum = new Random().nextInt(4);
			if(convertView == null){
				convertView = LayoutInflater.from(ExamWordsStudy.this).inflate(R.layout.word_exam_item1, null);
			}
			TextView wordText = (TextView) convertView.findViewById(R.id.textView1);
			int[] checkId = new int[]{R.id.checkBox1,R.id.checkBox2,R.id.checkBox3,R.id.checkBox4};
			final CheckBox[] checkboxs = new CheckBox[4];
			final ImageView result = (ImageView) convertView.findViewById(R.id.imageView1);
			for(int i = 0;i < checkboxs.length;i++){
				checkboxs[i] = (CheckBox) convertView.findViewById(checkId[i]);
				final CheckBox check = checkboxs[i];
				if(!isFirst){
					check.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final RecordExam recordExam = mExamList.get(rand);
							result.setVisibility(View.VISIBLE);
							if(word.getWords().equals(check.getText())){
								// Passing this type stores 3 in the third slot, which
								// executeAdapter treats as passed.
								recordExam.examId[2] = 3; 
								trueCount ++;
								result.setBackgroundResource(R.drawable.exam_true);
							}else{
								result.setBackgroundResource(R.drawable.exam_error);
							}
							recordExam.examCount[2] ++;
							mwordPosition ++;
							
							isFirst = true;
							if(isFirst){
								for(int j = 0;j < checkboxs.length;j ++){
									checkboxs[j].setClickable(false);
								}
								// Unlike DataAdapter1, the next-question message is posted inside
								// the isFirst block; the block always runs because isFirst was
								// just set.
								mHandler.sendEmptyMessageDelayed(3, 600);
							}
						}
					});
				}
			}
			wordText.setText(word.getChmeans());
			List<String> list = new ArrayList<String>();
			// Draws three distinct wrong words from other entries, with the same 100-try fallback
			// as DataAdapter1.
			for(int i = 0, tries = 0;i < 3;i ++){
				int pos = new Random().nextInt(lstData.size());
				if(pos != (rand) && !list.contains(lstData.get(pos).getWords()) || ++tries > 100){
					list.add(lstData.get(pos).getWords());
				}else{
					i--;
				}
			}
			// Places the correct word at randNum and the three wrong words in the other boxes, in
			// draw order.
			for (int j = 0, i = 0; i < 4; i++) {
				if(i != randNum && j < 3)checkboxs[i].setText(list.get(j++));
				else checkboxs[i].setText(word.getWords());
			}
			return convertView;
		}
	}

	//-----------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed so the calling screen receives RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	//创建考试结果对话框（可再考一次）
	private void executeStop(){
		final AlertDialog alert;
		View view;
		ImageView repeatExam,backImage;
		RatingBar resultBar;
		TextView timeTv,resultTv;
		alert = new AlertDialog.Builder(this).create();
		view = LayoutInflater.from(this).inflate(R.layout.word_exam_result, null);
		alert.setView(view);
		resultBar = (RatingBar) view.findViewById(R.id.ratingBar1);
		// Three stars at most, one per score band.
		resultBar.setMax(3);
		// Integer percent: 7 right of 10 gives 70 and three stars, 3 of 10 gives 30 and one star,
		// 0 sets no rating.
		int score = trueCount*100/mwordPosition;
		if(score <= 30 && score != 0)resultBar.setRating(1);
		else if(30 < score && score <= 60)resultBar.setRating(2);
		else if(score > 60 && score <= 100) resultBar.setRating(3);
		repeatExam = (ImageView) view.findViewById(R.id.imageView2);   //再考一次
		backImage = (ImageView) view.findViewById(R.id.imageView3);    //返回
		alert.show();
		timeTv = (TextView) view.findViewById(R.id.textView1);
		resultTv = (TextView) view.findViewById(R.id.textView2);
		// Copies the time label as it stands when the exam ends.
		timeTv.setText("时间：" + mTimeText.getText());
		resultTv.setText("正确率：" + trueCount*100/mwordPosition + "%");
		repeatExam.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				// Repeating resets the records, counters and progress bar, restarts the timer and
				// posts the first question; isPause is cleared before onResume so the new timer
				// keeps running.
				initResult();
				mwordPosition = 0;
				trueCount = 0;
				mProgress.setProgress(0);
				isPause = false;
				onResume();
				mHandler.sendEmptyMessage(3);
			}
		});
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/*
	 * 只有在考试全部完成的时候才会进行记录保存
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing timer makes the running thread's "timer == this" check fail, so it stops
		// sending ticks.
		timer = null;
		if(fromWhere == 1){
			// Saving happens only when every question was answered; a partly done exam only shows
			// a toast.
			if(mwordPosition == lstData.size()){
				allToMap();  //将结果进行处理，存储
				Toast.makeText(this, "存储数据...", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "您还没有进行完考试！", Toast.LENGTH_LONG).show();
			}		
		}
	}
	
	/**
	 * Builds the record map, packs this exam's result into objectMap under the chapter number and
	 * serializes the whole map to the book file.
	 */
	private HashMap<Integer, RecordExam> allToMap(){
		examMap = new HashMap<Integer, RecordExam>();
		for(int i = 0;i < mExamList.size();i ++){
			Word word = mExamList.get(i).word;
			RecordExam record = mExamList.get(i);
			// Keyed by word id; two entries with the same id leave only the later record.
			examMap.put(word.getWordId(), record); //按单词编号存入每一个单词的考试记录
		}
		// Slots: time label text, current date as a string, the per-word map, the word count, the
		// book and the score percent.
		mObject = new Object[6];  								//数组（对象）放入章节学习信息
		mObject[0] = mTimeText.getText().toString();
		mObject[1] = CommenUtils.dateToString(new Date());
		mObject[2] = examMap;
		mObject[3] = lstData.size();
		mObject[4] = mBook;
		mObject[5] = trueCount*100/mwordPosition;
		// A new result for the same chapter replaces the stored one.
		objectMap.put(pos, mObject);  	    			  //存入HashMap（集合），多个章节值
		
		FileOutputStream fileOut = null;
		ObjectOutputStream objectOut = null;
		try {
			// The same path that ifExist reads, one file per book item id.
			fileOut = new FileOutputStream("data/data/" + getPackageName() + "/book-" 
					+ mBook.getItemid() + ".txt");
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(objectMap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(fileOut != null)
					fileOut.close();
				if(objectOut != null)
					objectOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return examMap;
	}
	
	@SuppressWarnings("unchecked")
	private void ifExist(){
		File file = new File("data/data/" + getPackageName() + "/book-" + 
				mBook.getItemid() + ".txt");
		if(file.exists()){
			InputStream fileIn = null;
			ObjectInputStream objectIn = null;
			try {
				fileIn = new FileInputStream(file);
				objectIn = new ObjectInputStream(fileIn);
				objectMap = (HashMap<Integer,Object[]>) objectIn.readObject();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}finally{
				try {
					if(fileIn != null)
						fileIn.close();
					if(objectIn != null)
						objectIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			// No file yet: start with empty maps, so the first save holds just this chapter.
			examMap = new HashMap<Integer, RecordExam>();
			objectMap = new HashMap<Integer,Object[]>();
		}
	}
}
