package com.lorvevia.ergedd.ui.phone.adapter.listener;

import android.text.Spannable;
import android.text.TextPaint;

/**
 * The clicked part is given as start and length within text, not as an end index.
 */
public interface SpanClickListener {

    /**
     * 单击文字处理
     *
     * @param text    textview上显示的总字符
     * @param color   文字颜色
     * @param start   单击字符开始位置
     * @param length  单击字符串长度
     * @param content 单击字符
     * @param type    文字类型
     */
    void onTextSpanClick(String text, int color, int start, int length, Spannable content, int type);

    /**
     * 点击文字状态变化
     */
    void updateDrawState(TextPaint ds);
}
