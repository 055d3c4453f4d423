package cn.sinata.xldutils_kotlin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.content.ContextCompat

/**
 * 拨打电话：有拨号权限时直接拨出，否则打开拨号盘；号码为空时不做任何事。
 */
fun Activity.callPhone(phone: String?) {
    if (phone.isNullOrEmpty()) {
        return
    }
    val action = if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
        Intent.ACTION_CALL else Intent.ACTION_DIAL
    startActivity(Intent(action, Uri.parse("tel:$phone")))
}
