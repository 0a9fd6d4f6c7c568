/* Stand-in for at.grabner.circleprogress.CircleProgressView, which no registry here serves: a small
 * working view that draws its value (0 to 100) as an arc in its bar colours, with the value and a "%". */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint barPaint = new Paint(), textPaint = new Paint(), unitPaint = new Paint();
    private int[] barColors = {0xFF000000};
    private float value;

    /**
     * Unlike the library's view, which reads its own XML attributes here, this stub passes attrs
     * only to View, so bar colours, text sizes, typefaces and value are set only by the setters
     * below.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    public void setUnitSize(int size) {
        unitPaint.setTextSize(size);
    }

    public void setTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setUnitTextTypeface(Typeface typeface) {
        unitPaint.setTypeface(typeface);
    }

    public void setBarColor(int... colors) {
        barColors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(x, y) * 0.8f;
        barPaint.setStrokeWidth(r / 4);
        barPaint.setColor(barColors[0]);
        barPaint.setShader(barColors.length > 1 ? new SweepGradient(x, y, barColors, null) : null);
        canvas.drawArc(x - r, y - r, x + r, y + r, -90, value * 3.6f, false, barPaint);
        float baseline = y + textPaint.getTextSize() / 3;
        canvas.drawText(String.valueOf(Math.round(value)), x, baseline, textPaint);
        canvas.drawText("%", x, baseline, unitPaint);
    }
}
