package cn.sinata.xldutils_kotlin.helpers

import android.text.InputFilter
import android.text.Spanned

/**
 * description:输入字数限制，一个汉字两个长度
 */

class LengthFilter(val max: Int) : InputFilter {

    /**
     * Characters below 128 count 1 and all others count 2. For example, with max 4 and dest "ab",
     * typing "中c" counts 4, then 5, so only "中" is kept.
     */
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        var dindex = 0
        var count = 0

        // The loop stops on the first character that pushes count past max.
        // Characters in dstart until dend are being replaced, so they are not counted.
        while (count <= max && dindex < dest!!.length) {
            val c = dest[dindex++]
            if (dindex - 1 in dstart until dend) continue
            if (c < 128.toChar()) {
                count = count + 1
            } else {
                count = count + 2
            }
        }

        if (count > max) {
            return ""
        }

        var sindex = 0
        while (count <= max && sindex < source!!.length) {
            val c = source[sindex++]
            if (c < 128.toChar()) {
                count = count + 1
            } else {
                count = count + 2
            }
        }

        // The last character counted went over max, so it is dropped.
        if (count > max) {
            sindex--
        }

        return source!!.subSequence(0, sindex)
    }


}
