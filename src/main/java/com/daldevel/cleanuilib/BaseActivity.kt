/*
 * Base activity that makes the status bar transparent or translucent when it is created, and
 * offers helpers to fill a title-bar view, fill a list-style item view and look up views through a
 * per-activity cache. onCreate runs the status-bar setup right after the superclass call. The
 * title-bar and item helpers work only on views that contain the library's own child ids, and they
 * set only UI and click handlers; they fill in no list data.
 */
package com.daldevel.cleanuilib

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

/**
 * 通用Acticity，实现沉浸式状态栏，以及常用的方法
 */
@SuppressLint("Registered")
@RequiresApi(Build.VERSION_CODES.KITKAT)
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBar()
    }

    protected fun setupStatusBar() {
        // On API 21 and later, the translucent flags are cleared and content is laid out behind
        // the status bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets statusBarColor take
        // effect, so the transparent colour shows the content underneath.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams
                        .FLAG_TRANSLUCENT_NAVIGATION
            )
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT

        } else if (Build.VERSION.SDK_INT >= 19) {
            // API 19 and 20 have no statusBarColor, so the translucent-status flag is used
            // instead; below API 19 nothing is changed.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 设置本activity的titlebar
     * @param title 标题文字
     * @param isShowLeftImage 是否显示返回键
     * @param bgResource 背景颜色
     */
    protected fun setupTitleBar(
        view:View,
        title: String,
        isShowLeftImage: Boolean = true,
        bgResource: Int = R.color.colorPrimary,
        onLeftClick:(() -> Unit)? = {finish()}
    ) {
        view.setBackgroundResource(bgResource)
        view.findViewById<ImageView>(R.id.cleanuilib_title_left_image).visibility =
                if (isShowLeftImage) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.cleanuilib_title_left_text).text = title

        // The default handler finishes the activity; passing null leaves the back image clickable
        // but doing nothing.
        view.findViewById<ImageView>(R.id.cleanuilib_title_left_image).setOnClickListener{onLeftClick?.invoke()}
    }

    /**
     * 快捷扫描列表，只能设置对应item的界面ui，然后监听点击。无法填充数据。
     */
    protected fun setupItem(
        item:View,
        imageSrc:Int,
        mainTitle:String,
        subTitle:String ="",
        buttonImageId:Int = R.mipmap.arow_right145253,
        buttonText:String="",
        buttonTitleColor:Int = R.color.colorGray,
        visibility:Int = View.VISIBLE,
        onItemClick:(View)->Unit
    ){
        item.visibility = visibility
        item.findViewById<ImageView>(R.id.clean_fragment_item_icon).setImageResource(imageSrc)
        item.findViewById<TextView>(R.id.clean_fragment_item_maintitle).text = mainTitle
        item.findViewById<TextView>(R.id.clean_fragment_item_subtitle).text = subTitle
        item.findViewById<TextView>(R.id.clean_fragment_item_subtitle).setTextColor(resources.getColor(buttonTitleColor))
        item.findViewById<TextView>(R.id.clean_fragment_item_button).text = buttonText
        if(TextUtils.isEmpty(subTitle)) item.findViewById<TextView>(R.id.clean_fragment_item_subtitle).visibility = View.GONE
        // Either the button text or the arrow image is hidden: an empty buttonText hides the text
        // and keeps the image, and any other text hides the image.
        if(TextUtils.isEmpty(buttonText)) item.findViewById<TextView>(R.id.clean_fragment_item_button).visibility = View.GONE
        else item.findViewById<ImageView>(R.id.clean_fragment_item_button_img).visibility = View.GONE

        item.findViewById<ImageView>(R.id.clean_fragment_item_button_img).setImageResource(buttonImageId)

        item.setOnClickListener { onItemClick(it) }
    }

    //  -----------------------
    // --- findViewById相关 ---
    // -----------------------

    private var vc:HashMap<Int, View?>? = null

    open fun getViewById(id: Int): View? {
        vc?:let{vc = HashMap()}
        var view = vc!![id]
        // A lookup that returned null is stored as null, so findViewById is tried again on every
        // call; a view that was found is served from the cache from then on.
        if (view == null) {
            view = findViewById(id)
            vc!![id] = view
        }
        return view
    }
}
