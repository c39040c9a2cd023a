/*
 * Base activity with page-transition animations and a shared title bar setup. init must follow
 * setContentView, because it looks the title bar views up in the current layout, and
 * showProgressBar needs init to have set the progress view first.
 */
package com.bsj.main;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bsj.cloud_comm.R;

public class BaseActivity extends FragmentActivity {
    protected ImageView mIvNote;
    protected TextView mTvRight;
    /**
     * Static, so it holds the progress view of whichever activity last called init.
     */
    protected static ImageView mIvProgress;

    /** 进入新页面的动画 */
    public void showForwardAnim() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** 返回上一页面的动画 */
    public void showBackwardAnim() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * 初始化当前布局的标题栏
     *
     * @param isShowBack   是否显示返回按钮
     * @param title        标题
     * @param rightText    右侧文字，为空时隐藏
     * @param noteListener 公告按钮的监听，为空时不显示公告按钮
     */
    public void init(boolean isShowBack, String title, String rightText, View.OnClickListener noteListener) {
        View back = findViewById(R.id.title_back_iv);
        back.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
        // The back button finishes the activity; the listener is attached even while the button is
        // hidden.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_tv)).setText(title);
        mIvNote = findViewById(R.id.title_note_iv);
        // A null listener hides the note button; any non-null listener shows it.
        mIvNote.setVisibility(noteListener != null ? View.VISIBLE : View.GONE);
        mIvNote.setOnClickListener(noteListener);
        mTvRight = findViewById(R.id.title_right_tv);
        mTvRight.setText(rightText);
        // Only null hides the right-hand text; an empty string keeps it visible but blank.
        mTvRight.setVisibility(rightText != null ? View.VISIBLE : View.GONE);
        mIvProgress = findViewById(R.id.title_progress_iv);
    }

    /** 标题栏的加载图片开始旋转 */
    public void showProgressBar() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
        // A linear interpolator keeps the rotation speed even across each turn.
        animation.setInterpolator(new LinearInterpolator());
        mIvProgress.setVisibility(View.VISIBLE);
        mIvProgress.startAnimation(animation);
    }
}
