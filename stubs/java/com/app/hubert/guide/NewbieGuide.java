// Stand-in for NewbieGuide (com.app.hubert.guide.NewbieGuide): shows guide pages one after the other over an
// activity's window; a tap moves on, and after the last page the guide is gone. Unless alwaysShow is set, a guide with
// a label is shown only the first time (the shown labels are kept in SharedPreferences).
package com.app.hubert.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final List<GuidePage> pages = new ArrayList<>();
        private String label;
        private boolean alwaysShow;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            pages.add(page);
            return this;
        }

        public Builder alwaysShow(boolean alwaysShow) {
            this.alwaysShow = alwaysShow;
            return this;
        }

        public void show() {
            SharedPreferences shown = activity.getSharedPreferences("NewbieGuide", Activity.MODE_PRIVATE);
            if (!alwaysShow && label != null && shown.getBoolean(label, false)) {
                return;
            }
            if (label != null) {
                shown.edit().putBoolean(label, true).apply();
            }
            showPage(0);
        }

        private void showPage(int index) {
            if (index >= pages.size()) {
                return;
            }
            ViewGroup window = activity.findViewById(android.R.id.content);
            View page = pages.get(index).createView(activity);
            page.setOnClickListener(v -> {
                window.removeView(page);
                showPage(index + 1);
            });
            window.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
