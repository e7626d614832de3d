/*
 * Draws an analog clock face with hour and minute hands at the moment of drawing, in the colour
 * taken from a ConfigModel. setConfig recolours the one shared paint and asks for a redraw.
 * Nothing redraws the view on a timer, so the hands move only when something invalidates it.
 */
package com.tellalia.analogclockwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.smartwidgets.model.ConfigModel;

import java.util.Calendar;

/** The analog clock of the widget, drawn at the current time in the widget's colour. */
public class WidgetPreview extends View {
    /**
     * A stroke paint shared by the circle and both hands; they always share one colour.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WidgetPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Shows the default colour until a saved config is passed in.
        setConfig(new ConfigModel());
    }

    public void setConfig(ConfigModel config) {
        paint.setColor(config.getClockColor());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The face fills 90% of the shorter half-side. In a 100 by 100 view: centre 50,50, radius
        // 45, and the stroke width below is 3.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) * 0.9f;
        Calendar now = Calendar.getInstance();
        paint.setStrokeWidth(radius / 15);
        canvas.drawCircle(cx, cy, radius, paint);
        // HOUR runs 0 to 11, and the minutes move the hour hand between marks. At 3:30, (3 + 0.5)
        // × 30 = 105 degrees; the minute hand is 30 × 6 = 180.
        drawHand(canvas, cx, cy, radius * 0.5f, (now.get(Calendar.HOUR) + now.get(Calendar.MINUTE) / 60f) * 30);
        drawHand(canvas, cx, cy, radius * 0.8f, now.get(Calendar.MINUTE) * 6);
    }

    private void drawHand(Canvas canvas, float cx, float cy, float length, float degrees) {
        double angle = Math.toRadians(degrees);
        // Angles are clockwise from twelve. Screen y grows downward, so cos is subtracted: at 90
        // degrees the hand points right, at 180 straight down.
        canvas.drawLine(cx, cy, cx + (float) (length * Math.sin(angle)), cy - (float) (length * Math.cos(angle)), paint);
    }
}
