/*
 * A view that draws a 1dp grey dashed horizontal line across its full width at its vertical
 * centre.
 */
package com.norsaro.wedgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norsaro.utils.CommonUtil;

/**
 * 虚线分隔线：在控件垂直居中处画一条横向的灰色虚线
 */
public class DotView extends View {
    private Paint mPaint;

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(CommonUtil.dip2px(context, 1));
        float dash = CommonUtil.dip2px(context, 4);
        // Dash and gap are both 4dp, starting with a dash at phase 0.
        mPaint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn through the middle however tall the view is laid out.
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, mPaint);
    }
}
