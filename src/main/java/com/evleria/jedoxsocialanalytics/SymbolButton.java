/*
 * A Button that draws a symbol from a font bundled in the app's assets, taking the symbol text
 * from the custom "symbol" XML attribute. The constructors that receive attributes call
 * setupSymbolButton, which reads the attribute, sets the typeface and then builds the text.
 */
package com.evleria.jedoxsocialanalytics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.Button;

public class SymbolButton extends Button {

	String symbol;
	
	public SymbolButton(Context context) {
	    super(context);
	}

	public SymbolButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    setupSymbolButton(context, attrs);
	}

	public SymbolButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    setupSymbolButton(context, attrs);
	}
	
	/**
	 * The order matters, because arrangeContent uses the symbol read in the first step.
	 */
	void setupSymbolButton(Context context, AttributeSet attrs) {
		getSymbolAndExplanation(context, attrs);
		setAwesomeFont();
	    arrangeContent();
	}
	
	void getSymbolAndExplanation(Context context, AttributeSet attrs) {
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SymbolButton);

		symbol = attributes.getString(R.styleable.SymbolButton_symbol);
		// The TypedArray is recycled once the single value has been read.
		attributes.recycle();
	}
	
	void setAwesomeFont() {
		// The font is loaded from assets again each time a button is set up.
		Typeface awesomeFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
		setTypeface(awesomeFont);
	}

	void arrangeContent() {
		// Set content of button
		SpannableString span = new SpannableString(symbol);
		// Enlarges only the character at index 0 to 1.5 times the text size, so symbol must
		// contain at least one character.
		span.setSpan(new RelativeSizeSpan(1.5f), 0, 1, 0);
		this.setText(span);
	}
	
}
