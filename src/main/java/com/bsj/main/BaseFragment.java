/*
 * Base fragment whose view is built by xUtils view injection, with an entry animation and image
 * sizing by screen width.
 */
package com.bsj.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bsj.util.CommonUtil;

import org.xutils.x;

public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout declared for this fragment's class and binds its annotated
        // views.
        return x.view().inject(this, inflater, container);
    }

    /** 进入新页面的动画 */
    public void showForwardAnim() {
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 按屏幕宽度计算图片的布局参数：宽为屏幕的三分之一，高按图片比例
     *
     * @param bitmap 图片，为空时取 ImageView 当前的图片
     */
    public ViewGroup.LayoutParams calImageLayoutParams(Context context, ImageView imageView, Bitmap bitmap) {
        int width = CommonUtil.getScreenWidth(context) / 3;
        Drawable drawable = imageView.getDrawable();
        int imageWidth = bitmap != null ? bitmap.getWidth() : drawable.getIntrinsicWidth();
        int imageHeight = bitmap != null ? bitmap.getHeight() : drawable.getIntrinsicHeight();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        // Integer arithmetic keeps the aspect ratio: on a 1080 px screen the width is 360, and a
        // 200 by 100 image gets height 360 * 100 / 200 = 180.
        params.height = width * imageHeight / imageWidth;
        return params;
    }
}
