/*
 * Shows a static alert guidance page by inflating guidance_alert into its container without
 * attaching it, and holds no other state or logic.
 */
package com.zenlator.cgms.fragment.guidance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zenlator.cgms.R

class AlertFragment : Fragment() {

    private lateinit var root: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.guidance_alert, container, false)
        return root
    }
}
