// 代替 Anko 的 support.v4 部分（org.jetbrains.anko.support.v4）：在 Fragment 里 toast、dip、startActivity、
// startActivityForResult。
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.widget.Toast
import org.jetbrains.anko.dip
import org.jetbrains.anko.putPairs
import org.jetbrains.anko.toast

fun Fragment.toast(message: CharSequence): Toast = requireActivity().toast(message)

fun Fragment.dip(value: Int): Int = requireActivity().dip(value)

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(Intent(requireActivity(), T::class.java).putPairs(params))

/** 结果回到这个 Fragment 的 onActivityResult */
inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(Intent(requireActivity(), T::class.java).putPairs(params), requestCode)
