// Stand-in for NewbieGuide (com.app.hubert.guide.model.GuidePage): one page of a guide: a dimmed cover over the window
// with holes over its highlights, and the page's layout on top. A tap on it moves to the next page.
package com.app.hubert.guide.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<HighLight> highLights = new ArrayList<>();
    private int layoutResId;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    /** round: corner radius (px) of the hole; padding: how far (px) the hole reaches past the view. */
    public GuidePage addHighLight(View view, HighLight.Shape shape, int round, int padding, RelativeGuide relativeGuide) {
        highLights.add(new HighLight(view, round, padding));
        return this;
    }

    public GuidePage setLayoutRes(int layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    /** The view of this page, to lay over the window. */
    public View createView(Context context) {
        FrameLayout page = new FrameLayout(context) {
            private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

            {
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                setWillNotDraw(false);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
                canvas.drawColor(0xb0000000);
                for (HighLight highLight : highLights) {
                    canvas.drawRoundRect(highLight.rectIn(this), highLight.round, highLight.round, clear);
                }
                canvas.restoreToCount(layer);
            }
        };
        if (layoutResId != 0) {
            LayoutInflater.from(context).inflate(layoutResId, page, true);
        }
        return page;
    }
}
