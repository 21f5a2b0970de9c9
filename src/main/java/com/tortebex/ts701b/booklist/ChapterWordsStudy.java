/*
 * Shows the words passed in by the calling screen one per page in a swipeable layout, with a study
 * timer. Users can file each word under one of five classes and add it to a saved new-word list. A
 * worker thread in onCreate loads the saved list from external storage and reads the intent, then
 * posts ISREADOVER so the main-thread Handler builds the pages. A second thread posts a tick every
 * second while the screen is started. Releasing a swipe updates the progress bar and can lead to
 * the exam screen. onPause writes the new-word list back to the same file.
 */
package com.tortebex.ts701b.booklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortebex.ts701b.R;
import com.tortebex.ts701b.entity.Book;
import com.tortebex.ts701b.entity.Word;
import com.tortebex.ts701b.util.CommenUtils;
import com.tortebex.ts701b.util.ScrollLayout;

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
import java.util.List;

public class ChapterWordsStudy extends Activity implements View.OnClickListener,View.OnTouchListener{
	
	//滚动页数
	private int PageCount;
	//滚动翻译
	private GridView gridView;
	
	private ScrollLayout curPage;
	//弹出进入考试对话框的标志
	private final int STOPTIME=1;

	private Handler mHandler;
	
	//计时的标志
	private final int PAUSETIME=0;
	//单词已在生词本中的标志
	private final int ISTIANJIA=3;
	
	//单词数据加载完成的标志
	private final int ISREADOVER=2;

	//时间变量
	private int mTime=0;
	
	//返回键
	private ImageView backImage;
	//暂停键
	private ImageView pauseImage;
	
	//结束键
	private ImageView stopImage;
	
	//编辑键
	private ImageView editImage;
	
	//时间文本显示
	private TextView mTimeText;
	
	private ProgressBar mProgress;
	
	//判断计时的暂停标志
	private volatile boolean isPause=false;
	//正在计时的线程，换掉或置空后旧线程结束
	private volatile Thread timer;

	//用来存储所以选择的单词的集合
	private ArrayList<Word> addWordList=new ArrayList<Word>();
	
	private int code;//用来判断是不是进入的生词本
	private int classIndex;//用来获取要添加单词类别的类别
	//获取单词选择单词的集合
	private ArrayList<Word> lstData=new ArrayList<Word>();
	
	/**
	 * Holds the same words as plain strings so duplicate checks can use contains; every add to
	 * addWordList is paired with an add here.
	 */
	private ArrayList<String> wordName=new ArrayList<String>();
	private Book mBook;
	
	private void init() {
		backImage=(ImageView)this.findViewById(R.id.bookDetailBack);
		editImage=(ImageView)this.findViewById(R.id.editImage);
		stopImage=(ImageView)this.findViewById(R.id.stopImage);
		pauseImage=(ImageView)this.findViewById(R.id.pauseImage);
		mTimeText=(TextView)this.findViewById(R.id.timeText);
		mProgress=(ProgressBar)this.findViewById(R.id.progressBar1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.word_study_layout);

		init();
		useHandle();
		// File reading and intent parsing run off the main thread; ISREADOVER is sent only after
		// both finish, so setGrid always sees the final lstData.
		new Thread(){

			@Override
			public void run() {
				getDataFromSDCard();
				getWordsFromChapterWords();
				mHandler.sendEmptyMessage(ISREADOVER);
			}
			
		}.start();
		
		backImage.setOnClickListener(this);
		editImage.setOnClickListener(this);
		stopImage.setOnClickListener(this);
		pauseImage.setOnClickListener(this);
		
		
		super.onCreate(savedInstanceState);
	}
	/**
	 * When storage is not mounted or reading fails, addWordList keeps its earlier value. The file
	 * must hold an ArrayList of Word in the form onPause writes; the cast is unchecked.
	 */
	private ArrayList<Word> getDataFromSDCard() {
		// 读取新的单词集合
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File addNewFile = new File(CommenUtils.ADD_NEW_WORD);
			try {
				if (addNewFile.exists()) {
					InputStream is = new FileInputStream(addNewFile);
					ObjectInputStream ois = new ObjectInputStream(is);
					addWordList = (ArrayList<Word>) ois.readObject();
					ois.close();
				} else {
					addWordList = new ArrayList<Word>();
				}
				// Copies the saved words' strings into wordName so the adapter can reject words
				// already in the list.
				if (addWordList.size() > 0) {
					for (int i = 0; i < addWordList.size(); i++) {
						wordName.add(addWordList.get(i).getWords());
					}
					
				}
				
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return addWordList;
	}

	private void useHandle() {
		mHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PAUSETIME:
					// Example: at 125 ticks 125/60 is 2, so it shows 2分5秒; at 45 ticks it shows
					// 45秒.
					mTime++;
					if ((mTime/60)!=0) {
						mTimeText.setText(mTime/60+"分"+mTime%60+"秒");
					}else {
						mTimeText.setText(mTime+"秒");
						}
					break;
				case STOPTIME:
					AlertDialog.Builder alert=new AlertDialog.Builder(ChapterWordsStudy.this);
					alert.setItems(new String[]{
						"进入考试",
						"继续查看"},new DialogInterface.OnClickListener() {
							

							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// The exam needs more than four words: five words open it,
									// while four show the toast.
									if (lstData.size()>4) {
										Intent toExamWordsStudy=new Intent(ChapterWordsStudy.this,ExamWordsStudy.class);
										toExamWordsStudy.putExtra("book", mBook);
										toExamWordsStudy.putParcelableArrayListExtra("chapterSelectWord", lstData);
										// The chapter extra is 0 when code is 1 and 1 otherwise.
										// When code is 1, mBook was never read, so the book extra
										// is null.
										if (code==1) {
											toExamWordsStudy.putExtra("chapter", 0);
										}else{
											toExamWordsStudy.putExtra("chapter", 1);
										}
										startActivityForResult(toExamWordsStudy, 0);
									}else {
										Toast.makeText(ChapterWordsStudy.this, "单词量不足4个", Toast.LENGTH_LONG).show();
									}
									break;
								case 1:
									alert.create().dismiss();
									break;
								default:
									break;
								}
							}
						});
					
					
					alert.show();
					break;
				// The touch listener is attached only after the pages exist, so onTouch never runs
				// with curPage unset.
				case ISREADOVER:
					setGrid();
					curPage.setOnTouchListener(ChapterWordsStudy.this);
					mProgress.setMax(lstData.size()-1);
					break;
				case ISTIANJIA:
					Toast.makeText(ChapterWordsStudy.this, "已在生词本中", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
			
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the exam is passed on to this screen's caller, and this screen closes
		// as well.
		if (resultCode==RESULT_OK) {
			setResult(RESULT_OK);
			this.finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh thread is created on every start, including the resume path in onClick. It
		// sleeps before sending, so the first tick arrives one second later. A replaced thread
		// that is mid-sleep sends one more tick before it sees the change.
		timer=new Thread(){

			@Override
			public void run() {
				while (!isPause&&timer==this) {
					try {
						Thread.sleep(1000);
						mHandler.sendEmptyMessage(PAUSETIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
		};
		timer.start();
	}

	@Override
	protected void onStop() {
		// The thread is not interrupted; it ends at its next loop check.
		timer=null;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending delayed STOPTIME so the exam dialog is not built after the activity is
		// gone.
		mHandler.removeMessages(STOPTIME);
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread. code defaults to 0 when the extra is absent.
	 */
	private void getWordsFromChapterWords() {
		Intent intent=getIntent();
		 code=intent.getIntExtra("ToChapterWordsStu", 0);
		lstData=intent.getParcelableArrayListExtra("SelectWord");
		if (code!=1) {
			
			mBook=(Book)intent.getSerializableExtra("book");
		}
	}

	
	/**
	 * Builds one single-column GridView page per word. Each adapter receives page index i and so
	 * shows only lstData[i]. Old pages are removed when the grid is rebuilt.
	 */
	private void setGrid() {
		curPage = (ScrollLayout) findViewById(R.id.scr);
		PageCount=lstData.size();
		if (gridView!=null) {
			curPage.removeAllViews();
		}
		for (int i = 0; i < PageCount; i++) {
			gridView = new GridView(this);
			gridView.setAdapter(new DataAdapter(ChapterWordsStudy.this,lstData,i));
			gridView.setNumColumns(1);
			gridView.setHorizontalSpacing(8);
			gridView.setVerticalSpacing(8);
			curPage.addView(gridView);
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bookDetailBack:
			this.finish();
			break;
		case R.id.pauseImage:
			// Setting isPause ends the timer loop. Continuing clears it and calls onStart, which
			// starts a new timer thread.
			isPause=true;
			mHandler.removeCallbacks(timeRun);
			AlertDialog.Builder alert=new AlertDialog.Builder(this);
			alert.setTitle("暂停").setMessage("请选择如下操作：")
				.setPositiveButton("返回章节", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ChapterWordsStudy.this.setResult(RESULT_OK);
									ChapterWordsStudy.this.finish();
									}
								})
				.setNegativeButton("继续学习", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									isPause=false;
									onStart();
								}
					});
				alert.show();
			break;
		case R.id.stopImage:
			setResult(RESULT_OK);
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed=false;
		switch (event.getAction()) {
		// Progress is read from the screen index before snapping. Example: on screen 2 of five
		// words the progress becomes 3, and the maximum is 4.
		case MotionEvent.ACTION_UP:
			consumed=true;
			mProgress.setProgress(curPage.getCurScreen()+1);
				if (curPage.snapToDestination()) {
					if (lstData.size()>4) {
						Toast.makeText(ChapterWordsStudy.this, "已到达最后一词，稍等进入考试",2000).show();
						// After two seconds the STOPTIME case shows the exam dialog.
						mHandler.sendEmptyMessageDelayed(STOPTIME, 2000);
					}else {
						Toast.makeText(ChapterWordsStudy.this, "单词多于4个才能进入考试", Toast.LENGTH_LONG).show();
					}	
				}
			
			break;
		default:
			break;
		}
		// Only ACTION_UP is consumed; for other actions false lets the ScrollLayout handle the
		// touch itself.
		return consumed;
	}
	
	  /**
	   * Overwrites the file with the whole list on every pause, creating parent folders when they
	   * are missing. Nothing is saved when storage is not mounted.
	   */
	  protected void onPause(){
			OutputStream os=null; 
			ObjectOutputStream oos=null;
			//save the add word to sdcard by ArrayList Object
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File addNewFile = new File(CommenUtils.ADD_NEW_WORD);
				try {
					if (!addNewFile.getParentFile().exists()) {
						addNewFile.getParentFile().mkdirs();
						addNewFile.createNewFile();
					}
					os= new FileOutputStream(addNewFile);
					oos=new ObjectOutputStream(os);
					oos.writeObject(addWordList);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if (os!=null) {
						os.close();	
					}
					if (oos!=null) {
						oos.close();
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			}
			super.onPause();
		}
  private Runnable timeRun=new Runnable() {
	
	public void run() {
		mHandler.postDelayed(timeRun, 1000);
	}
};
/**
 * An inner class, so it reads and changes the activity's code, wordName, addWordList and mHandler
 * directly.
 */
class DataAdapter extends BaseAdapter{
		
		public static final int SIZE = 1;
		
		/**
		 * 用来装分解的集合
		 */
		private List<Word> wordData;
		
		private TextView ch_means;
		private Context context;
		private TextView txtWord;
		
		/**
		 * 
		 * @param mContext 
		 * @param list  装数据的集合
		 * @param page 当前位置
		 */
		public DataAdapter(Context mContext,List<Word> list,int page) {
			context=mContext;
			wordData=new ArrayList<Word>();
			// Example: page 3 gives start 3 and end 4, so only list element 3 is copied. A page
			// past the end gives an empty adapter.
			int start=page*SIZE;//分解的刚开始的位置
			int end=start+SIZE;//分解的结束位置
			for (int i=start;i<list.size()&&i<end;i++) {
				wordData.add(list.get(i));//将需要的元素放入集合中
			}
		}

		@Override
		public int getCount() {
			return wordData.size();
		}

		@Override
		public Object getItem(int position) {
			return wordData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Word word=wordData.get(position);
			if (convertView==null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.word_scroll_item,null);
			}
			
				txtWord=(TextView)convertView.findViewById(R.id.word_name);
				ch_means=(TextView)convertView.findViewById(R.id.ch_means);
				TextView textSpeak=(TextView)convertView.findViewById(R.id.textView1);
				final LinearLayout classLinear=(LinearLayout)convertView.findViewById(R.id.linearLayout1);
				final ImageView addNewWord=(ImageView)convertView.findViewById(R.id.imageView1);
				// Only when code is 1 does the add icon show the word's stored class. Classes 0 to
				// 4 map to class1 through class5; any other value leaves the icon unchanged.
				if (code==1) {
					switch (word.getWordClass()) {
					case 0:
						addNewWord.setBackgroundResource(R.drawable.class1);
						break;
					case 1:
						addNewWord.setBackgroundResource(R.drawable.class2);
						break;
					case 2:
						addNewWord.setBackgroundResource(R.drawable.class3);
						break;
					case 3:
						addNewWord.setBackgroundResource(R.drawable.class4);
						break;
					case 4:
						addNewWord.setBackgroundResource(R.drawable.class5);
						break;

					default:
						break;
					}
				}

				


			
			
			ImageView classImage1=(ImageView)convertView.findViewById(R.id.class1);
			ImageView classImage2=(ImageView)convertView.findViewById(R.id.class2);
			ImageView classImage3=(ImageView)convertView.findViewById(R.id.class3);
			ImageView classImage4=(ImageView)convertView.findViewById(R.id.class4);
			ImageView classImage5=(ImageView)convertView.findViewById(R.id.class5);
			final ImageView[] classImages={classImage1,classImage2,classImage3,classImage4,classImage5};

			
				addNewWord.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Words already in the new-word list are refused, unless code is 1; a
						// refusal shows a toast through the Handler.
						if (!wordName.contains(word.getWords())||code==1) {
							//生词本已存在的单词不能添加（除非单词本的单词）
							classLinear.setVisibility(View.VISIBLE);
							// Each class icon's background is captured in draw, so the picked
							// icon's image is copied onto the add button.
							for (classIndex = 0; classIndex < classImages.length; classIndex++) {
								 final Drawable draw=classImages[classIndex].getBackground();
								classImages[classIndex].setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// setWordClass changes the shared Word object, so the new
										// class is also seen through lstData when it is sent to
										// the exam.
										switch (v.getId()) {
										case R.id.class1:
											word.setWordClass(0);
											break;
										case R.id.class2:
											word.setWordClass(1);
											break;
										case R.id.class3:
											word.setWordClass(2);
											break;
										case R.id.class4:
											word.setWordClass(3);
											break;
										case R.id.class5:
											word.setWordClass(4);
											break;
										default:
											break;
										}
										// Checked again here because the chooser can be opened and
										// picked more than once; this keeps the word from being
										// added twice and keeps wordName in step.
										if (code!=1&&!wordName.contains(word.getWords())) {
											//单词本的单词学习完不添加到生词本，已添加的单词不重复添加
											addWordList.add(word);
											wordName.add(word.getWords());
										}
										
										addNewWord.setBackgroundDrawable(draw);
										classLinear.setVisibility(View.GONE);
									}
								});
								
							}
						}else {
							mHandler.sendEmptyMessage(ISTIANJIA);
						}
					}
				});

			// Tapping the row shows or hides the class chooser.
			convertView.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {
					if (classLinear.getVisibility()==View.VISIBLE) {
							classLinear.setVisibility(View.GONE);
						}else {
							classLinear.setVisibility(View.VISIBLE);
						}
				}
			});
			txtWord.setText(word.getWords());
			// The text is converted from HTML and then joined into a plain string with brackets,
			// so only the text is kept and any styling is dropped.
			textSpeak.setText("["+Html.fromHtml(word.getSpeak())+"]");
			ch_means.setText(word.getChmeans());
			return convertView;
		}
		
	}

}
