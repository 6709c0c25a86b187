/*
 * A tap flips isOn and redraws. onDraw stretches the matching background over the view, then draws
 * a square button as wide as the view is tall: at the left when off, at the right when on. Nothing
 * is drawn until setImageResource supplies the drawables.
 */
package com.galmetra.android.midh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a background for each state and a button that a tap slides to the other end.
 */
public class MySlipSwitch extends View implements View.OnClickListener {

	private Drawable switchOn;
	private Drawable switchOff;
	private Drawable slipButton;
	private boolean isOn = false;

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Listens to its own clicks, so each tap toggles the state.
		setOnClickListener(this);
	}

	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		switchOn = getResources().getDrawable(switchOnBkg);
		switchOff = getResources().getDrawable(switchOffBkg);
		slipButton = getResources().getDrawable(slipBtn);
		invalidate();
	}

	@Override
	public void onClick(View v) {
		isOn = !isOn;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (slipButton == null) {
			return;
		}
		Drawable background = isOn ? switchOn : switchOff;
		background.setBounds(0, 0, getWidth(), getHeight());
		background.draw(canvas);
		int buttonWidth = getHeight();
		// Example: in a 120 by 40 px switch, on puts the button from 80 to 120 px.
		int left = isOn ? getWidth() - buttonWidth : 0;
		slipButton.setBounds(left, 0, left + buttonWidth, getHeight());
		slipButton.draw(canvas);
	}

}
