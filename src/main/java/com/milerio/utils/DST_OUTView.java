/*
 * Draws a ticket-like card: a white rounded rectangle with a half-circle notch cut into its left
 * and right edges and a grey dashed line joining the notches. onMeasure stores the size in viewW
 * and viewH. onDraw then builds the card bitmap at that size and, inside an offscreen layer,
 * erases the two notch bitmaps from it with DST_OUT. The notch bitmaps are built once in the
 * constructor, because their size comes only from dip2px(context,18).
 */
package com.milerio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class DST_OUTView extends View {
    Bitmap mDstB, mSrcB,mSrcB1;
    private Paint dashPaint;
    private Context context;
    private static int arcW = 50;
    private static int arch=50;
    private int viewW = 0;
    private int viewH = 0;
    private Shader mBG;
    public DST_OUTView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

        // Angles run clockwise from three o'clock. Start 270 with sweep 180 gives the right half
        // of the disc, used for the left notch. Start 90 gives the left half, used for the right
        // notch.
        mSrcB = makeArc(270,180);
        mSrcB1 = makeArc(90,180);
        dashPaint = new Paint();
        dashPaint.setDither(true);
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(Color.GRAY);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 15 px with gaps of 8 px, starting with no phase offset.
        PathEffect effects = new DashPathEffect(new float[]{15,
                8}, 0);
        dashPaint.setPathEffect(effects);

    }
    // 测量
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // AT_MOST also takes the full available width, so wrap_content fills the parent.
        // UNSPECIFIED falls back to 400 px.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                viewW = widthSize;//match_parent , accurate
                break;
            case MeasureSpec.AT_MOST:
                viewW = widthSize; //wrap_content
                break;
            case MeasureSpec.UNSPECIFIED:
                viewW = 400 ;
                break;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                viewH = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                viewH = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                viewH = 400 ;
                break;
        }
        // Overrides the size super.onMeasure just set. onDraw and makeDst both rely on viewW and
        // viewH being set here.
        setMeasuredDimension(viewW, viewH);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw at the current viewW × viewH, so it always matches the measured
        // size.
        mDstB = makeDst();
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The layer is needed so DST_OUT erases pixels only from the card drawn into it. Without
        // it, the notches would erase whatever was already drawn beneath the view.
        int layerID = canvas.saveLayer(0, 0, viewW, viewH, null, Canvas.ALL_SAVE_FLAG);
        canvas.translate(0,0);
        canvas.drawBitmap(mDstB, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The notch bitmap is dip2px(context,18) wide. Shifting it left by half its width leaves
        // only its right half-disc over the card's left edge. Its top sits at dip2px(context,70).
        canvas.drawBitmap(mSrcB, -DensityUtil.dip2px(context,18)/2, DensityUtil.dip2px(context,70), paint);
        // Starts half a notch width inside the right edge, so the left half-disc bites into the
        // card's right edge.
        canvas.drawBitmap(mSrcB1,viewW-DensityUtil.dip2px(context,9), DensityUtil.dip2px(context,70), paint);
        // The xfermode is cleared so the dashed line paints normally instead of erasing.
        paint.setXfermode(null);
        Path path = new Path ();
        // The line runs at the notches' vertical centre, 70 + 9 in dip2px units, from 22 units in
        // from each side.
        path.moveTo(DensityUtil.dip2px(context,22), DensityUtil.dip2px(context,70)+DensityUtil.dip2px(context,9));
        path.lineTo(viewW-DensityUtil.dip2px(context,22), DensityUtil.dip2px(context,70)+DensityUtil.dip2px(context,9));
        canvas.drawPath(path,dashPaint );
        // Composites the notched card back onto the view's canvas.
        canvas.restoreToCount(layerID);
    }
    Bitmap makeDst() {
        // createBitmap rejects a zero width or height, so positive sizes from onMeasure are
        // required.
        Bitmap bm = Bitmap.createBitmap(viewW, viewH,
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        p.setColor(Color.parseColor("#ffffff"));

        RectF rect = new RectF(0,0,viewW,viewH);
        c.drawRoundRect(rect,20,20, p);
        return bm;

    }
    Bitmap makeArc(int startAngle,int sweepAngle) {
        Bitmap bm = Bitmap.createBitmap( DensityUtil.dip2px(context,18),
                DensityUtil.dip2px(context,18), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Under DST_OUT only this bitmap's alpha matters, so the fill colour never appears on
        // screen.
        p.setColor(0xff66aaff);

        RectF arcRect = new RectF(0,0,DensityUtil.dip2px(context,18),DensityUtil.dip2px(context,18));
        c.drawArc(arcRect, startAngle, sweepAngle, true, p);
        return bm;

    }


}
