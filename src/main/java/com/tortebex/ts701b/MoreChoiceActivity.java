/*
 * Gives the "more" tab two buttons: one shows a full-screen popup image, the other an alert dialog
 * built from an inflated layout. The popup field is shared by the click handler and onBackPressed,
 * so the back key closes an open popup before it leaves the activity.
 */
package com.tortebex.ts701b;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

public class MoreChoiceActivity extends Activity implements OnClickListener {
	private Button aboutBtn;
	private Button netBtn;
	/**
	 * Stays null until the about button is first pressed; each press replaces it with a new popup.
	 */
	private PopupWindow pop=null;

	private void init() {
		aboutBtn = (Button) findViewById(R.id.about_btn);
		netBtn = (Button) findViewById(R.id.net_btn);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_choice);
		init();
		aboutBtn.setOnClickListener(this);
		netBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_btn:
			View views=LayoutInflater.from(this).inflate(R.layout.more_about_image, null);
			views.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// A tap anywhere on the popup's content closes it; the listener reads the
					// field when tapped, so it dismisses the popup created most recently.
					pop.dismiss();
				}
			});
			// The height is then reset to the full display height, and update() applies it.
			pop=new PopupWindow(views, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			pop.showAtLocation(views, Gravity.BOTTOM, 0, 0);
			pop.setHeight(getWindowManager().getDefaultDisplay().getHeight());
			pop.update();
			break;
		case R.id.net_btn:
			View view = LayoutInflater.from(this).inflate(
					R.layout.more_aboutsoft, null);
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setView(view);
			dialog.show();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key first dismisses a visible popup; with no popup showing, the default
		// behaviour applies.
		if(pop!=null&&pop.isShowing()){
			pop.dismiss();
		}else{
			super.onBackPressed();
		}
	}
}
