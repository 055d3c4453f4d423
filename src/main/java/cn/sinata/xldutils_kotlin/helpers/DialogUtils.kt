/*
 * Shows a modal alert dialog on an Activity through the support-library AlertDialog builder,
 * adding each button only when its label is non-empty.
 */
package cn.sinata.xldutils_kotlin.helpers

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils

/**
 * description 弹出窗代码扩展
 */

/* 普通对话框*/
fun Activity.alertDialog(title: String = "请注意",
                         message: String,
                         outCancel: Boolean = true,
                         positive: String = "确定",
                         negative: String? = null,
                         pListener: DialogInterface.OnClickListener? = null,
                         nListener: DialogInterface.OnClickListener? = null) {

    val builder = android.support.v7.app.AlertDialog.Builder(this)

    with(builder) {
        setTitle(title)
        setMessage(message)
        setCancelable(outCancel)

        if (!TextUtils.isEmpty(positive))
            setPositiveButton(positive, pListener)

        // TextUtils.isEmpty counts null as empty, so with the default null label no negative
        // button appears.
        if (!TextUtils.isEmpty(negative))
            setNegativeButton(negative, nListener)

        // The dialog is built and shown at once, and no handle is returned for dismissing it.
        create().show()
    }
}
