/*
 * Shows one book's name, description and cover from the Book passed in the "book" serializable
 * extra. onCreate binds the views through init before initBook fills them, and tapping the back
 * image just finishes the activity.
 */
package com.tortebex.ts701b.booklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortebex.ts701b.R;
import com.tortebex.ts701b.entity.Book;

/**
 * 书本内容界面
 */
public class BookDetail extends Activity {
	private ImageView mBookDetailBack;
	private ImageView mBookImage;
	private TextView mBookName;
	private TextView mBookDetail;
	private Intent bookDetailIntent;
	private Book mBook;
	/**
	 * Covers are indexed by itemid minus one, so initBook expects itemid from 1 to 6; for example,
	 * itemid 3 shows book3.
	 */
	private int[] bookImageId={
			R.drawable.book1,R.drawable.book2,R.drawable.book3,
			R.drawable.book4,R.drawable.book5,R.drawable.book6
	};

	/**
	 * 初始化控件
	 */
	private void init() {
		mBookDetailBack = (ImageView) findViewById(R.id.bookDetailBack);
		mBookImage = (ImageView) findViewById(R.id.bookImage);
		mBookName = (TextView) findViewById(R.id.bookName);
		mBookDetail = (TextView) findViewById(R.id.bookDetail);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_details);
		// init must run before initBook, because initBook writes into the views that init looks
		// up.
		init();
		bookDetailIntent = getIntent();
		initBook(bookDetailIntent);
	}
    /**
     * 获取书的书的名字，封面，以及描述
     * @param intent
     */
	private void initBook(Intent intent){
		mBook = (Book)intent.getSerializableExtra("book");
		mBookName.setText(mBook.getName());
		mBookDetail.setText(mBook.getDescription());
		mBookDetailBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBookImage.setBackgroundResource(bookImageId[mBook.getItemid()-1]);
		
	}
	
}
