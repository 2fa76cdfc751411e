/*
 * Stand-in for NewbieGuide's controller (com.app.hubert.guide.core.Controller): puts a dimmed
 * layer over the activity's content with a clear frame around each highlighted view and the page's
 * guide layout beside it; a tap goes to the next page, and after the last one the layer goes and the
 * label is remembered so the guide never shows again.
 */
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;

import java.util.Map;

public class Controller {
    private final Builder builder;
    private final SharedPreferences prefs;
    private FrameLayout layer;
    private int index;

    Controller(Builder builder) {
        this.builder = builder;
        prefs = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
    }

    void show() {
        // The stub keeps one boolean per label, so the guide shows at most once; NewbieGuide's own
        // builder also offers always-show and a show count, which this stub lacks.
        if (builder.pages.isEmpty() || prefs.getBoolean(builder.label, false)) return;
        final ViewGroup content = builder.activity.findViewById(android.R.id.content);
        layer = new FrameLayout(builder.activity) {
            final Paint clear = new Paint();

            {
                setWillNotDraw(false);
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(0xB3000000);
                for (View v : builder.pages.get(index).highLights.keySet()) {
                    canvas.drawRect(boundsIn(v, this), clear);
                }
            }
        };
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index + 1 < builder.pages.size()) {
                    index++;
                    showPage();
                } else {
                    remove();
                }
            }
        });
        content.addView(layer, new FrameLayout.LayoutParams(-1, -1));
        showPage();
        if (builder.listener != null) builder.listener.onShowed(this);
    }

    private void showPage() {
        layer.removeAllViews();
        for (Map.Entry<View, HighlightOptions> e : builder.pages.get(index).highLights.entrySet()) {
            RelativeGuide guide = e.getValue().relativeGuide;
            if (guide == null) continue;
            View tip = LayoutInflater.from(builder.activity).inflate(guide.layout, layer, false);
            Rect r = boundsIn(e.getKey(), layer);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
            lp.leftMargin = r.left;
            if (guide.gravity == Gravity.TOP) {
                lp.gravity = Gravity.BOTTOM;
                lp.bottomMargin = layer.getHeight() - r.top + guide.padding;
            } else {
                lp.topMargin = r.bottom + guide.padding;
            }
            layer.addView(tip, lp);
        }
        layer.invalidate();
    }

    private static Rect boundsIn(View v, View parent) {
        int[] a = new int[2], b = new int[2];
        v.getLocationInWindow(a);
        parent.getLocationInWindow(b);
        int left = a[0] - b[0], top = a[1] - b[1];
        return new Rect(left, top, left + v.getWidth(), top + v.getHeight());
    }

    public void remove() {
        if (layer == null) return;
        ((ViewGroup) layer.getParent()).removeView(layer);
        layer = null;
        prefs.edit().putBoolean(builder.label, true).apply();
        if (builder.listener != null) builder.listener.onRemoved(this);
    }
}
