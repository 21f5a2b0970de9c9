/*
 * Custom View that draws a line chart: a Y axis with value labels, an X axis with one tick and
 * label per entry, lines joining consecutive points, and a title. SetInfo must be called before
 * the first draw. It stores the labels and data, sizes the axes from the window size, picks the
 * tick spacing and builds the Y labels from the largest data value. onDraw reads those public
 * fields, and YCoord maps each data string to a pixel row on the same scale.
 */
package com.tortebex.ts701b.summar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ChartView extends View {
	// //////////////////////////////////////////
	// 変数の定義
	// //////////////////////////////////////////
	public int XPoint = 25; // 座標軸原点X
	public int YPoint = 110; // 座標軸原点Y
	public int XScale = 30; // X軸メモリのScale
	public int YScale = 15; // Y軸メモリのScale
	public int XLength = 200; // X軸の長さ
	public int YLength = 85; // Y軸の長さ
	public String[] XLabel; // X軸ラベル
	public String[] YLabel; // Y軸ラベル
	public int YNum; // Y軸有効数値の個数
	public String Title; // タイトル名
	public String[] Data; // 線グラフのデーター
	/**
	 * Set by SetInfo: 13 for windows up to 240 wide, 22 otherwise.
	 */
	public int textSize; 
	
	// コンストラクター
	public ChartView(Context context) {
		super(context);
	}

	// //////////////////////////////////////////
	// 初期化メソッドの実装
	// //////////////////////////////////////////
	public void SetInfo(String[] xData, String[] data, String title,
			int WindowWidth,int WindowHeight) {
		XLabel = xData;
		Data = data;
		Title = title;
		// 座標軸の幅、高さの計算。有効表示領域を伸ばす
		XLength = WindowWidth - 50;
		// Multiplying by WindowHeight cancels the division, so YLength ends near 85 and YPoint
		// near 110 pixels (140 and 170 in the wide branch), less any rounding down.
		if (WindowWidth <= 240) {
			textSize = 13;
			double percent = 85.0/WindowHeight;
			YLength = (int) (percent * WindowHeight);
			percent = 110.0/WindowHeight;
			YPoint = (int) (percent * WindowHeight);
		} else {
			textSize = 22;
			XPoint = 50; // 座標軸原点X
			
			double percent = 140.0/WindowHeight;
			YLength = (int) (percent * WindowHeight);
			percent = 170.0/WindowHeight;
			YPoint = (int) (percent * WindowHeight);
			XLength = WindowWidth-90;
		}
		
		
		// There is one Y tick above zero for each X label.
		YNum = xData.length;
		// XLalbe.length の個数により、最大間隔を調整する
		if (xData.length == 1 || YNum == 0) // 只有一个点
		{
			if(WindowWidth > 240)
			{
				XScale = 80;
			}
		} else {
			// Example: YLength 85 with 5 labels gives YScale (85-10)/5 = 15, and XLength 190 gives
			// XScale (190-15)/4 = 43. Math.max keeps each step at least 1 so the drawing loops
			// terminate.
			YScale = Math.max(1, (YLength-10) / YNum); // Y軸メモリのScale
			XScale = Math.max(1, (XLength-15) / (xData.length - 1));
		}

		// Y軸有効数値。autoに行う
		int max = 0;
		// Every entry must parse as an integer or SetInfo throws NumberFormatException. max starts
		// at 0, so all-negative data leaves the top label at 0.
		for (int i = 0; i < Data.length; i++)
			if (Integer.parseInt(Data[i]) > max)
				max = Integer.parseInt(Data[i]);

		// Y軸Data
		String[] YL = new String[YNum + 1];
		YL[0] = "0";
		if (YNum != 1) {
			// Splits 0..max evenly with integer division; for example, max 47 and YNum 4 give
			// labels 0, 11, 23, 35, 47.
			for (int i = 1; i <= YNum; i++)
				YL[i] = Integer.toString(max * i / YNum);
		} else {
			YL[1] = Integer.toString(max);
			// With one label the step becomes YPoint - 40, which puts the max label at pixel row
			// 40.
			YScale = YPoint - 40;
		}
		YLabel = YL;
	}

	// //////////////////////////////////////////
	// 描画メソッドの実装
	// //////////////////////////////////////////
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// ペインタの設定
		Paint pt = new Paint();
		pt.setStyle(Paint.Style.FILL_AND_STROKE);
		pt.setAntiAlias(true);
		pt.setColor(Color.BLACK);

		Paint pt2point = new Paint();
		pt2point.setStyle(Paint.Style.STROKE);
		pt2point.setAntiAlias(true);
		pt2point.setColor(Color.BLACK);
		
		
		pt.setTextSize(textSize); 

		
		// 座標軸の表示
		// Y軸
		canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint, pt);
		// Ticks are drawn while they stay below the axis top. The empty catch lets the loop run
		// past the end of YLabel when there is room for more ticks than labels.
		for (int i = 0; (YScale * i) < (YLength); i++) {

			// 画目盛
			canvas.drawLine(XPoint, YPoint - YScale * i, XPoint + 5, YPoint
					- YScale * i, pt);
			// 画字
			try {
				canvas.drawText(YLabel[i], XPoint - 22, YPoint - YScale * i
						+ 5, pt);
			} catch (Exception e) {
			}
			
		}
		// These two short diagonals form the arrowhead at the top of the Y axis.
		canvas.drawLine(XPoint, YPoint - YLength, XPoint - 3, YPoint - YLength
				+ 6, pt);
		canvas.drawLine(XPoint, YPoint - YLength, XPoint + 3, YPoint - YLength
				+ 6, pt);
		// X軸
		canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, pt);
		// Each pass draws a tick, its label, the segment from the previous point and a dot. Once i
		// passes the end of XLabel or Data, the exception is swallowed and the rest of that pass
		// is skipped.
		for (int i = 0; (XScale * i) < (XLength); i++) {

			// 画目盛
			canvas.drawLine(XPoint + XScale * i, YPoint, XPoint + XScale * i,
					YPoint - 5, pt);
			// 表示字
			try {
				canvas.drawText(XLabel[i], XPoint + XScale * i - 10, YPoint
						+ 20, pt);
				// のグラフィック線描画
				if (i > 0 && (YCoord(Data[i - 1]) != -999) &&(YCoord(Data[i]) != -999)) {
					canvas.drawLine(XPoint + XScale * (i - 1), YCoord(Data[i - 1]),
							XPoint + XScale * i, YCoord(Data[i]), pt);
				}
				
				canvas.drawCircle(XPoint + XScale * i, YCoord(Data[i]), 2 , pt);
				
			} catch (Exception e) {
			}
			
		}
		// X軸矢印
		canvas.drawLine(XPoint + XLength, YPoint, XPoint + XLength - 6, YPoint
				- 3, pt);
		canvas.drawLine(XPoint + XLength, YPoint, XPoint + XLength - 6, YPoint
				+ 3, pt);

		// 文字描画
		pt.setTextSize(textSize); // フォントの大きさ
		// The title is drawn at a fixed position near the top-left corner.
		canvas.drawText(Title, 25, 20, pt);

	}

	// //////////////////////////////////////////
	// Y座標計算
	// //////////////////////////////////////////
	private int YCoord(String str) {
		// Stays -999 if parsing fails, and onDraw treats that as a gap.
		int y = -999;
		try
		{
			y = Integer.parseInt(str);
			// Example: YPoint 110, YScale 15, YNum 5, top label 50 and value 20 give 110 -
			// 15*5*20/50 = 80. Math.max(1, …) avoids dividing by zero when every value is 0.
			y = YPoint - YScale * YNum * y / Math.max(1, Integer.parseInt(YLabel[YNum]));
		}
		catch(Exception e)
		{
			
		}
		return y;
	}
}
