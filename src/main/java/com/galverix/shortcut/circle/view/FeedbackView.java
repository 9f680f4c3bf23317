/*
 * Inflates the feedback layout; getContent returns the text typed into feedback_content as a
 * String, or "" when the field reports no text.
 */
package com.galverix.shortcut.circle.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverix.shortcut.htc.R;

public class FeedbackView extends RelativeLayout{

	public FeedbackView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		inflate(context, R.layout.feedback, this);

	}

	public String getContent(){

		TextView text = (TextView) findViewById(R.id.feedback_content);
		if(text.getText()==null){
			return "";
		}
		return text.getText().toString();
	}


}
