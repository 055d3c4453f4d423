/*
 * Asks for Android runtime permissions from an Activity or support Fragment and returns true only
 * when all are already granted or none were listed. A missing permission either goes to the system
 * prompt, whose answer arrives in onRequestPermissionsResult with the caller's requestCode. Or,
 * when treated as never allowed, it leads to a dialog offering the app's settings screen under
 * request code 101.
 */
package cn.sinata.xldutils_kotlin.helpers

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import cn.sinata.xldutils_kotlin.R

/**
 * description: 请求权限
 */

fun Activity.getSettingRequestCode(): Int = 101

/**
 * The fragment must be attached, since a null activity fails the cast, and results reach the
 * activity, not the fragment.
 */
fun Fragment.requestPermission(permission: String, dialogMessage: String, requestCode: Int): Boolean =
        (activity as Activity).requestPermission(permission, dialogMessage, requestCode)

fun Fragment.requestPermissions(permission: Array<String>, dialogMessage: String, requestCode: Int): Boolean =
        (activity as Activity).requestPermissions(permission, dialogMessage, requestCode)

fun Activity.requestPermission(permission: String, dialogMessage: String, requestCode: Int): Boolean =
        this.requestPermissions(arrayOf(permission), dialogMessage, requestCode)

/**
 * 在Activity中申请权限，返回是否已有权限，没有则申请
 *
 * @param permissions   需要的权限
 * @param dialogMessage 权限描述文字
 * @param requestCode   onRequestPermissionsResult的requestCode
 */
fun Activity.requestPermissions(permissions: Array<String>, dialogMessage: String, requestCode: Int): Boolean {
    var hasAllPermission = false
    if (permissions.isNotEmpty()) {
        val unAllowedPermissions = ArrayList<String>()
        val neverAllowPermissions = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                //如果不允许，判断是否再次请求或有never
                val hasAskedBefore = SPUtils.instance().getBoolean(permission, true)
                // The rationale check is false both before a first request and after a permanent
                // refusal, so the stored flag decides between them. That flag is keyed by the
                // permission name and read with default true, and only a stored false marks the
                // permission as never allowed.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && !hasAskedBefore) {
                    neverAllowPermissions.add(permission)
                } else {
                    unAllowedPermissions.add(permission)
                }
            }
        }
        if (unAllowedPermissions.size > 0 || neverAllowPermissions.size > 0) {
            if (neverAllowPermissions.size > 0) {
                val message = String.format("请授予%s应用%s权限,否则无法正常工作！请于\"设置\"－\"应用\"-\"权限\"中配置权限。", getString(R.string.app_name), dialogMessage)
                val action = DialogInterface.OnClickListener { dialog, which ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + packageName)
                    startActivityForResult(intent, getSettingRequestCode())
                }
                // dialogMessage serves as the title, the dialog cannot be dismissed by tapping
                // outside, and Cancel finishes the activity.
                alertDialog(dialogMessage, message, false, "去设置", "取消", action,
                        DialogInterface.OnClickListener { dialog, which -> finish() })
            }
            // This can run together with the settings dialog when both lists are non-empty.
            if (unAllowedPermissions.size > 0) {
                ActivityCompat.requestPermissions(this, unAllowedPermissions.toTypedArray(), requestCode)
            }
        } else {
            hasAllPermission = true
        }
    } else {
        hasAllPermission = true
    }
    return hasAllPermission
}
