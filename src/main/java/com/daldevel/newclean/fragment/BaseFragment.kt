/*
 * Base fragment that gives subclasses a helper for filling one feature row with an icon, a title,
 * a subtitle, a right-arrow image and a click handler.
 */
package com.daldevel.newclean.fragment

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.daldevel.newclean.R

open class BaseFragment : Fragment() {

    /**
     * requireContext throws when the fragment is not attached.
     */
    fun hostContext(): Context = requireContext()

    /**
     * 填充一行功能项(图标、标题、副标题、右箭头)，visibility 为整行的可见性
     */
    protected fun setupItem(
        item: View,
        imageSrc: Int,
        mainTitle: String,
        subTitle: String = "",
        visibility: Int = View.VISIBLE,
        onClickListener: (View) -> Unit
    ) {
        item.visibility = visibility
        item.findViewById<ImageView>(R.id.clean_fragment_item_icon).setImageResource(imageSrc)
        item.findViewById<TextView>(R.id.clean_fragment_item_maintitle).text = mainTitle
        item.findViewById<TextView>(R.id.clean_fragment_item_subtitle).text = subTitle
        // This only ever hides the subtitle; a row hidden by an earlier call stays hidden when a
        // later call passes text.
        if (TextUtils.isEmpty(subTitle)) item.findViewById<TextView>(R.id.clean_fragment_item_subtitle).visibility = View.GONE
        // The text button is always hidden, leaving only the arrow image on the right.
        item.findViewById<TextView>(R.id.clean_fragment_item_button).visibility = View.GONE
        item.findViewById<ImageView>(R.id.clean_fragment_item_button_img).setImageResource(R.mipmap.arow_right145253)
        item.setOnClickListener { onClickListener(it) }
    }
}
