// Stand-in for android-pdfview (com.joanzapata.pdfview.PDFView): shows the pages of a PDF file, rendered through
// android.graphics.pdf.PdfRenderer to the view's width, one after the other in a list that scrolls vertically
// (swipeVertical) or sideways. No minimap is drawn. A file that can't be opened or rendered leaves the view empty.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.IOException;

public class PDFView extends FrameLayout {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private boolean swipeVertical;

        private Configurator(File file) {
            this.file = file;
        }

        /** No minimap is drawn either way. */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        /** false: the pages can't be scrolled. */
        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            this.swipeVertical = swipeVertical;
            return this;
        }

        /**
         * The stub opens and renders every page on the calling thread before load returns, where
         * android-pdfview decodes the document in a background task and draws pages in parts as
         * they scroll into view.
         */
        public void load() {
            removeAllViews();
            LinearLayout pages = new LinearLayout(getContext());
            pages.setOrientation(swipeVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(descriptor)) {
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        ImageView image = new ImageView(getContext());
                        image.setImageBitmap(bitmap);
                        image.setAdjustViewBounds(true);
                        // Each page is a fixed bitmap at the view's width, so the stub cannot
                        // zoom, unlike the library's pinch zoom.
                        pages.addView(image, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Also where PdfRenderer has no native renderer (Robolectric)
                Log.e("PDFView", "can't render " + file, e);
                return;
            }
            FrameLayout scroll = swipeVertical ? new ScrollView(getContext()) : new HorizontalScrollView(getContext());
            scroll.addView(pages);
            if (!enableSwipe) {
                scroll.setOnTouchListener((v, event) -> true);
            }
            addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
