/*
 * Builds an advert popup view from the common_advert_window layout, with an image, title, body
 * text and two buttons. init looks up the child views once, and the setters fill them in after
 * construction. The image comes either as a Bitmap or as a local file path read through
 * SystemUtils.
 */
package com.elsaro.app.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.util.SystemUtils;

public class AdverDialog extends FrameLayout{

	private Context context;
	
	private ImageView img;
	private  TextView title,content;
	private Button leftBtn,rightBtn;
	
	public AdverDialog(Context context) {
		this(context, null);
	}

	public AdverDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init(){
		// attachToRoot true puts the layout's views inside this FrameLayout, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.common_advert_window, this,true);
		img = (ImageView) findViewById(R.id.advert_img);
		title = (TextView) findViewById(R.id.advert_title);
		content = (TextView) findViewById(R.id.advert_content);
		leftBtn = (Button) findViewById(R.id.back_btn);
		rightBtn =(Button) findViewById(R.id.select_selfpack_btn);
	}

	/**
	 * Sets the label and click handler together; setRightBtn does the same for the other button.
	 */
	public void setLeftBtn(String text, OnClickListener onClickListener){
		setLeftBtnText(text);
		leftBtn.setOnClickListener(onClickListener);
	}
	
	public void setRightBtn(String text, OnClickListener onClickListener){
		setRightBtnText(text);
		rightBtn.setOnClickListener(onClickListener);
	}
	
	public void setTitle(String text){
		title.setText(text);
	}
	
	public void setContent(String text){
		content.setText(text);
	}
	
	public void setLeftBtnText(String text){
		leftBtn.setText(text);
	}
	
	public void setRightBtnText(String text){
		rightBtn.setText(text);
	}
	
	public void setImage(Bitmap bitmap){
		img.setImageBitmap(bitmap);
	}
	
	/**
	 * Reads the file at localPath into a Bitmap and shows it through setImage(Bitmap).
	 */
	public void setImage(String localPath){
		Bitmap bitmap = SystemUtils.getLocalBitmap(localPath);
		setImage(bitmap);
	}
}
