/*
 * Shows a frameless dialog that turns each banner in the "data" argument into a 280×360 dp image
 * inside ll_banners. Tapping an image that has a non-empty url opens it in WebViewExActivity and
 * closes the dialog. The close button only dismisses.
 */
package com.beldatia.bike.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.beldatia.bike.R
import com.beldatia.bike.model.Banner
import com.beldatia.bike.ui.other.WebViewExActivity
import com.beldatia.bike.utils.toImageUri
import com.facebook.drawee.view.SimpleDraweeView
import kotlinx.android.synthetic.main.dialog_banner.*
import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity

/**
 * 首页弹出的广告：参数 "data" 为广告列表，横向排开；点图片打开它的链接，点关闭消失。
 */
class BannerDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_banner, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments or no "data" list nothing is added, so only the close button remains;
        // images are added in list order.
        arguments?.getParcelableArrayList<Banner>("data")?.forEach { banner ->
            val imageView = SimpleDraweeView(activity)
            imageView.setImageURI(banner.imgUrl.toImageUri())
            imageView.setOnClickListener {
                // For a banner with a null or empty url, a tap neither navigates nor dismisses.
                if (!banner.url.isNullOrEmpty()) {
                    startActivity<WebViewExActivity>("url" to banner.url)
                    dismiss()
                }
            }
            ll_banners.addView(imageView, LinearLayout.LayoutParams(dip(280), dip(360)))
        }
        action_close.setOnClickListener {
            dismiss()
        }
    }
}
