/*
 * Holds one record deserialized by Gson, which maps JSON keys imgUrl and enrollNum onto url and
 * num. Getters on the nullable string and Long fields turn a stored null into an empty string or
 * 0, so callers never see null. getMyStatusStr turns the status code into a display label.
 * Equality and hashing use only the constructor fields id, type and url, so records that differ in
 * any body field still compare equal.
 */
package com.beldatia.bike.model

import com.google.gson.annotations.SerializedName

data class Active(val id: String, var type: Int,
                  @SerializedName("imgUrl")
                  val url: String? = null) {
    var createTime = 0L
    var title: String? = String()
        get() = if (field == null) "" else field!!
    var totalMoney = 0.0
    var enrollment = 0
    var browseTimes = 0
    @SerializedName("enrollNum")
    var num = 0
    var startTime = 0L
    var endTime = 0L
    var vipGrade = 0
    var creditScore = 0
    var addtime: Long? = 0L
        get() = if (field != null) field!! else 0L
    var startPileId = String()
    var endPileId = String()
    var nickName = String()
    var headPortraitUrl = String()
    /**
     * The default of -1 matches none of the listed codes, so getMyStatusStr returns 未知 until a
     * status is set.
     */
    var status = -1  // 1待开始、2已开始、3已结束  4、8已取消 6待审核 7已拒绝
    var butlerPhone: String? = String()
        get() = if (field != null) field!! else ""
    var state = -1
    var remark: String? = String()
        get() = if (field != null) field!! else ""

    fun getMyStatusStr(): String {
        return when (status) {
            // Codes 4 and 8 both give the same cancelled label.
            4, 8 -> "已取消"
            1 -> "待开始"
            2 -> "已开始"
            6 -> "待审核"
            7 -> "已拒绝"
            3 -> "已结束"
            else -> "未知"
        }
    }

    override fun toString(): String {
        // The string leaves out state, remark, butlerPhone and addtime.
        var desc = "["
        desc += "id:" + id + ","
        desc += "createTime:" + createTime + ","
        desc += "title:" + title + ","
        desc += "type:" + type
        desc += "status:" + status
        desc += "totalMoney:" + totalMoney
        desc += "enrollment:" + enrollment
        desc += "browseTimes:" + browseTimes
        desc += "num:" + num
        desc += "startTime:" + startTime + ","
        desc += "startPileId:" + startPileId + ","
        desc += "endPileId:" + endPileId + ","
        desc += "endTime:" + endTime + ","
        desc += "nickName:" + nickName + ","
        desc += "headPortraitUrl:" + headPortraitUrl + ","
        desc += "vipGrade:" + vipGrade + ","
        desc += "creditScore:" + creditScore + ","
        desc += "url:" + url
        desc += "]"
        return desc
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Active) {
            return false
        }
        // For example, two records with equal id, type and url but different titles are equal.
        return this.id == other.id && this.type == other.type
                && this.url == other.url
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31*result + type
        // A null url adds 0, matching equals, where two null urls count as equal.
        result = 31*result + (url?.hashCode() ?: 0)
        return result
    }


}
