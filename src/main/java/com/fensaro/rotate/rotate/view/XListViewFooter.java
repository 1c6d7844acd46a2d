/*
 * Footer view for a list that shows either a hint text or a progress indicator, and can collapse
 * its content or shift it with a bottom margin. It inflates its layout once in the constructor and
 * then edits the content view's LayoutParams in place.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate5301.R;

/**
 * XListView的底部布局
 */
public class XListViewFooter extends LinearLayout {


    private Context context;

    private View contentView;//内容
    private View progressBar;
    private TextView hintView;

    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化底部加载视图
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        this.context = context;
        // Inflating with a null root drops the layout root's size attributes, so the full width
        // and wrap height are set explicitly after addView.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * 隐藏底部视图
     */
    public void hideContent() {
        // A height of 0 collapses the content while keeping it in the layout, and showContent
        // restores it. The cast works only if the content's parent is a LinearLayout.
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    /**
     * 显示底部视图
     */
    public void showContent() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    public void setBottomMargin(int height) {
        // Negative heights are ignored and leave the margin unchanged.
        if (height < 0)
            return;
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    public void setState(int state) {
        // Hides both views first. Then 1 shows the ready hint, 2 shows only the progress
        // indicator, and any other value shows the normal hint.
        hintView.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
        hintView.setVisibility(INVISIBLE);
        if(state == 1){
            hintView.setVisibility(VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_ready);
        }else if(state == 2){
            progressBar.setVisibility(VISIBLE);
        }else{
            hintView.setVisibility(VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }
}
