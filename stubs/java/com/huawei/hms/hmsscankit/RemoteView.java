// Stand-in for the Huawei scan kit (com.huawei.hms.hmsscankit.RemoteView): the scanner's preview. A camera can't run
// here, so the view shows black with the frame of its bounding box, and it reads only the codes it is handed through
// deliverResults (by a test or a try): while it is resumed, those of its formats go to the OnResultCallback, and
// without continuous scanning only the first delivery.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;
import java.util.List;

public class RemoteView extends View {
    private final Rect boundingBox;
    private final boolean continuouslyScan;
    private final int formats;
    private final Paint framePaint = new Paint();
    private OnResultCallback onResultCallback;
    private boolean resumed;
    private boolean delivered;

    private RemoteView(Context context, Rect boundingBox, boolean continuouslyScan, int formats) {
        super(context);
        this.boundingBox = boundingBox;
        this.continuouslyScan = continuouslyScan;
        this.formats = formats;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    public static class Builder {
        private Activity activity;
        private Rect boundingBox;
        private boolean continuouslyScan = true;
        private int formats;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** In screen coordinates. */
        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder setContinuouslyScan(boolean continuouslyScan) {
            this.continuouslyScan = continuouslyScan;
            return this;
        }

        /** The HmsScan scan types to read; none: every type. */
        public Builder setFormat(int format, int... otherFormats) {
            formats = format;
            for (int other : otherFormats) {
                formats |= other;
            }
            return this;
        }

        public RemoteView build() {
            return new RemoteView(activity, boundingBox, continuouslyScan, formats);
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        onResultCallback = callback;
    }

    /**
     * Hands the view codes as if its camera had read them. Returns whether they went to the callback: only while the
     * view is resumed, only those of its formats (none left: nothing goes), and without continuous scanning only once.
     */
    public boolean deliverResults(HmsScan... results) {
        List<HmsScan> read = new ArrayList<>();
        for (HmsScan scan : results) {
            if (formats == 0 || (scan.scanType & formats) != 0) {
                read.add(scan);
            }
        }
        if (!resumed || onResultCallback == null || read.isEmpty() || (delivered && !continuouslyScan)) {
            return false;
        }
        delivered = true;
        onResultCallback.onResult(read.toArray(new HmsScan[0]));
        return true;
    }

    // With no camera, creating, starting, stopping the view opens and closes nothing.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        onResultCallback = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (boundingBox != null) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            Rect frame = new Rect(boundingBox);
            frame.offset(-location[0], -location[1]);
            canvas.drawRect(frame, framePaint);
        }
    }
}
