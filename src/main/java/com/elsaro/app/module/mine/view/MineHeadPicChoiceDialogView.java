/*
 * Lets the user pick where a new head picture comes from. The view inflates its layout, wires the
 * album and camera choices, and forwards a tap to the matching callback set by the caller. Each
 * callback receives this view and a string tag, ALBUM or PHOTO, so one callback object can serve
 * both choices.
 */
package com.elsaro.app.module.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.manager.LogMgr;
import com.welriza.android.common.develop.ICallback;

/**头像选择对话框
 */
public class MineHeadPicChoiceDialogView extends FrameLayout implements View.OnClickListener {

    private ICallback albumCallback;
    private ICallback photoCallback;

    private View albumView;
    private View takeView;
    private TextView titleView;



    public MineHeadPicChoiceDialogView(Context context) {
        super(context);
        initView();
    }
    
    public MineHeadPicChoiceDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /** 相机拍照回调 **/
    public static final int WHAT_CAMERA = 111;

    
    /**初始化视图组件**/
    private void initView() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.mine_headpic_choice_dialog_view, this, true);
        
        titleView = (TextView) findViewById(R.id.title_view);
        albumView = findViewById(R.id.headpic_album);
        albumView.setOnClickListener(this);
        takeView = findViewById(R.id.headpic_take);
        takeView.setOnClickListener(this);
        
        // Records a client info entry named after this view each time one is constructed.
        LogMgr.getInstance(this.getContext()).logClientInfo("MineHeadPicChoiceDialogView");
    }
    
    
    public static final  String ALBUM = "album";
    public static final  String PHOTO = "photo";
    
    @Override
    public void onClick(View view){
        // A tap with no callback set does nothing. The callback gets this view as its first
        // argument and the tag as its second.
        if(view == albumView){
            if(albumCallback != null) albumCallback.onCallback(this, ALBUM);
        }else if(view == takeView){
            if(photoCallback != null) photoCallback.onCallback(this, PHOTO);
        }
    }
    
    /**设置相册选择回调**/
    public void setAlbumCallback(ICallback albumCallback) {
        this.albumCallback = albumCallback;
    }
    /**设置相机拍照回调**/
    public void setPhotoCallback(ICallback photoCallback) {
        this.photoCallback = photoCallback;
    }


    
    /**设置对话框标题**/
    public void setTitleView(String title){
        // Relies on titleView being found in initView, which both constructors run.
        this.titleView.setText(title);
    }
    
}
