/*
 * Hands DialogFragment the subclass's view from onCreateView, ignoring the inflater, container and
 * saved state, so the dialog shows whatever onCreateDialogView builds.
 */
package com.zenlator.cgms.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A dialog fragment whose content the subclass builds in onCreateDialogView.
 */
abstract class AbstractCustomDialogFragment : DialogFragment() {
    /**
     * Runs each time the fragment's view is created.
     */
    abstract fun onCreateDialogView(): View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return onCreateDialogView()
    }
}
