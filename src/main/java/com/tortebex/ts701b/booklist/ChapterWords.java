/*
 * Shows the words of one book chapter, passed in by the launching Intent, as a checkable list.
 * From there the user goes to a study screen with the checked words or to an exam screen with the
 * whole chapter. onCreate reads the Intent extras, marks every word as checked in mapCheck and
 * binds MyAdapter. MyAdapter writes each checkbox change back into mapCheck by row position, and
 * onClick reads mapCheck to build the study selection.
 */
package com.tortebex.ts701b.booklist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortebex.ts701b.R;
import com.tortebex.ts701b.entity.Book;
import com.tortebex.ts701b.entity.Word;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书章节的单词列表
 * 
 */
public class ChapterWords extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView mBackImage;
	private ListView mListView;
	private Button mStartStudy;
	private Button mStartExam;
	private final int RESULTCODE = 1;
	private ArrayList<Word> mWordList = new ArrayList<Word>();
	private Intent mIntent;
	private Book mBook;
	private BaseAdapter myAdapter;
	/**
	 * Holds the checked state for each row position outside the row views, so the state survives
	 * view recycling.
	 */
	private HashMap<Integer, Boolean> mapCheck = new HashMap<Integer, Boolean>();

	private void init() {
		mBackImage = (ImageView) findViewById(R.id.wordBack);
		mListView = (ListView) findViewById(R.id.listView1);
		mStartStudy = (Button) findViewById(R.id.startButton);
		mStartExam = (Button) findViewById(R.id.examButton);
	}

	/**
	 * Must run before initCheckBox and the adapter are set up, because both size themselves from
	 * the list read here.
	 */
	private void getWordFromIntent() {
		mIntent = getIntent();
		mWordList = mIntent.getParcelableArrayListExtra("wordArrays");
		mBook = (Book) mIntent.getSerializableExtra("book");
	}
	
	/**
	 * Every word starts selected, so if the user changes nothing the study screen receives the
	 * whole chapter.
	 */
	private void initCheckBox(){
		for(int i=0;i<mWordList.size();i++){
			mapCheck.put(i, true);
		}		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_word);
		init();
		getWordFromIntent();
		initCheckBox();
		myAdapter = new MyAdapter();
		
		mBackImage.setOnClickListener(this);
		mStartStudy.setOnClickListener(this);
		mStartExam.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(myAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startButton:
			myAdapter.notifyDataSetChanged();	
			// Walks every row by position. Since initCheckBox filled mapCheck for each index, each
			// lookup finds a value. For three words with only the second unchecked, wordArray
			// holds the first and third.
			int length =mListView.getCount();
			ArrayList<Word> wordArray= new ArrayList<Word>();
			for(int i=0; i<length; i++ ){				
				if(mapCheck.get(i)){
					wordArray.add(mWordList.get(i));
				}
			}

			Intent wordStudyIntent = new Intent(ChapterWords.this,
					ChapterWordsStudy.class);
			wordStudyIntent.putParcelableArrayListExtra("SelectWord", wordArray);
			// The study screen gets both the selection and the full chapter list, along with the
			// book.
			wordStudyIntent.putExtra("ToChapterWordsStu", 0);
			wordStudyIntent.putParcelableArrayListExtra("ChapterWord", mWordList);
			wordStudyIntent.putExtra("book", mBook);
			
			startActivityForResult(wordStudyIntent, RESULTCODE);
			break;

		case R.id.examButton:
			Intent wordExamIntent = new Intent(ChapterWords.this,
					ExamWordsStudy.class);
			// The exam always gets the whole chapter list, whatever the checkboxes show, flagged
			// with chapter value 1.
			wordExamIntent.putParcelableArrayListExtra("chapterSelectWord", mWordList);
			wordExamIntent.putExtra("chapter", 1);
			wordExamIntent.putExtra("book", mBook);
			Log.e("ChapterWord", "toExam");
			startActivityForResult(wordExamIntent, RESULTCODE);
			break;

		case R.id.wordBack:
			finish();
			break;

		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Any launched screen that returns RESULT_OK also closes this one. Other result codes
		// leave it open.
		switch(resultCode){
		case RESULT_OK:
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	class ViewHolder {
		TextView wordText;
		TextView speakText;
		CheckBox check;
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * One holder is shared by all rows. getView looks up its views again from the given
		 * convertView on each call, so it only ever points at the row being bound.
		 */
		ViewHolder viewHolder = new ViewHolder();
		
		@Override
		public int getCount() {
			return mWordList.size();
		}

		@Override
		public CheckBox getItem(int position) {
			return viewHolder.check;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {	
				convertView = LayoutInflater.from(ChapterWords.this).inflate(
						R.layout.study_word_item, null);
			}
			viewHolder.check = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			viewHolder.wordText = (TextView) convertView
					.findViewById(R.id.textView1);
			viewHolder.speakText = (TextView) convertView
					.findViewById(R.id.textView2);
			viewHolder.check.setTag("myCheck");
			Word word = mWordList.get(position);

			viewHolder.wordText.setText(word.getWords());
			Typeface mFace = Typeface.createFromAsset(getAssets(),
					"segoeui.ttf");
			viewHolder.speakText.setTypeface(mFace);
			viewHolder.speakText.setText("[" + Html.fromHtml(word.getSpeak()) + "]");
			
			// The listener is replaced before setChecked runs. This stops a recycled row's old
			// listener from writing into mapCheck under its previous position. setChecked then
			// reports the stored value back into mapCheck unchanged.
			viewHolder.check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							mapCheck.put(position, isChecked);
						}
					});
			viewHolder.check.setChecked(mapCheck.get(position));
			return convertView;
		}

	}

}
