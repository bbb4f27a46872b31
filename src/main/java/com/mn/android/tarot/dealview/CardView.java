/*
 * Draws one card bitmap turned about its own centre: rotate adds to both a stored angle and a
 * matrix that onDraw applies, so getCurrentDegrees reports the running total of all turns.
 */
package com.mn.android.tarot.dealview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.mn.android.tarot.R;

public class CardView extends View {

	private Matrix rotationMatrix = new Matrix();
	private int degrees=0;
	private Bitmap cardBitmap;

	public CardView(Context context) {
		super(context);
        cardBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.card_0)).getBitmap();                
	}
	
    /**
     * Turns are relative and keep compounding in the matrix; the stored total only drops 360 once
     * it passes 360, so 350 plus 20 reads as 10.
     */
    public void rotate(int degrees) {
    	this.degrees+=degrees;
    	if(this.degrees>360){
    		this.degrees-=360;
    	}
        rotationMatrix.postRotate(degrees, ((float) cardBitmap.getWidth()) / 2, ((float) cardBitmap.getHeight()) / 2);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Both sides use the bitmap height plus 10, so the view is square whatever the card's
    	// width.
    	setMeasuredDimension(cardBitmap.getHeight()+10,cardBitmap.getHeight()+10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the bitmap in the square, so that a card turned crosswise still fits.
        canvas.translate((getWidth() - cardBitmap.getWidth()) / 2f, (getHeight() - cardBitmap.getHeight()) / 2f);
        canvas.drawBitmap(cardBitmap, rotationMatrix, null);	// this method is invoked when this view need draw.
    }
    
    public int getCurrentDegrees(){
    	return this.degrees;
    }
}
