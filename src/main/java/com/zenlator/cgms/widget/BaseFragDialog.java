package com.zenlator.cgms.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog fragment whose texts, visibilities and click listeners are set by view id. They can be
 * set before the dialog is shown: they are kept and applied once its view is created.
 */
public class BaseFragDialog extends DialogFragment {
    /** Callers group their dialogs by this type (MessageDialog keeps one alert per type). */
    public int typeDialog;
    /** A key chosen by the caller (MessageDialog uses the creation time). */
    public long tag;

    protected View rootView;
    @LayoutRes
    protected int layoutId;
    /** When true, a click on any view given a listener also dismisses the dialog. */
    protected boolean autoDismiss;

    private final SparseArray<CharSequence> texts = new SparseArray<>();
    private final SparseBooleanArray visibilities = new SparseBooleanArray();
    private final SparseArray<OnListener> listeners = new SparseArray<>();
    private OnDialogDissmissListener dissmissListener;

    public interface OnListener {
        void onClick(BaseFragDialog dialog, View v);
    }

    public interface OnDialogDissmissListener {
        void onDissmiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (layoutId == 0) {
            // Recreated by the system (e.g. after a rotation), which keeps none of its layout,
            // texts or listeners: it closes.
            dismissAllowingStateLoss();
            return null;
        }
        rootView = inflater.inflate(layoutId, container, false);
        for (int i = 0; i < texts.size(); i++) {
            applyText(texts.keyAt(i), texts.valueAt(i));
        }
        for (int i = 0; i < visibilities.size(); i++) {
            applyVisibility(visibilities.keyAt(i), visibilities.valueAt(i));
        }
        for (int i = 0; i < listeners.size(); i++) {
            applyListener(listeners.keyAt(i), listeners.valueAt(i));
        }
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public BaseFragDialog setText(@IdRes int id, CharSequence text) {
        texts.put(id, text);
        applyText(id, text);
        return this;
    }

    public BaseFragDialog setVisibility(@IdRes int id, boolean visible) {
        visibilities.put(id, visible);
        applyVisibility(id, visible);
        return this;
    }

    public BaseFragDialog setListener(@IdRes int id, OnListener listener) {
        listeners.put(id, listener);
        applyListener(id, listener);
        return this;
    }

    public BaseFragDialog setOnDialogDissmissListener(OnDialogDissmissListener listener) {
        this.dissmissListener = listener;
        return this;
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dissmissListener != null) {
            dissmissListener.onDissmiss();
        }
    }

    private void applyText(int id, CharSequence text) {
        if (rootView == null) {
            return;
        }
        TextView view = rootView.findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    private void applyVisibility(int id, boolean visible) {
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void applyListener(int id, OnListener listener) {
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(v -> {
                listener.onClick(this, v);
                if (autoDismiss) {
                    dismissAllowingStateLoss();
                }
            });
        }
    }
}
