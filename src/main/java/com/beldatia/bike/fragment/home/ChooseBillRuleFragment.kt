/*
 * Lets the rider pick one of up to three billing rules passed in the fragment arguments, then
 * submits the choice for this ride. The lazy rule fields each pick one rule out of the argument
 * list. refreshUI turns each rule's JSON param string into the label of a radio button and hides
 * any rule that is absent. A 60-second countdown shows the time left and, when it runs out,
 * replaces the container with a new home fragment. A successful submit cancels that countdown and
 * asks MainActivity to open the lock.
 */
package com.beldatia.bike.fragment.home

import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.view.View
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import cn.sinata.xldutils_kotlin.helpers.SpanBuilder
import cn.sinata.xldutils_kotlin.helpers.optDouble
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.BillRule
import com.beldatia.bike.ui.home.MainActivity
import com.beldatia.bike.ui.other.ParkStationsActivity
import kotlinx.android.synthetic.main.fragment_choose_bill_rule.*
import org.jetbrains.anko.support.v4.startActivity
import java.util.Locale

class ChooseBillRuleFragment : BaseFragment() {


    /**
     * 获取bundle中传递进来的bill rule 信息
     */
    private val billRules:ArrayList<BillRule>? by lazy {
        // Null when the fragment has no arguments or no list under "data"; every rule field below
        // then resolves to null.
        arguments?.getParcelableArrayList<BillRule>("data")
    }


    private val mGson:Gson by lazy { Gson() }

    /**
     * Sent as the first argument of chooseBillRule; it is empty when there are no arguments.
     */
    private val id:String by lazy { if (arguments == null) "" else arguments.getString("id") }

    /**
     *  转换为MainActivity
     */
    private val mainActivity:MainActivity? by lazy {
        activity as? MainActivity
    }


    //1 按小时 2 为半日 3 为全日
    private val hourRule by lazy {
        // Only the first rule of type 1 is used, and any later duplicate is ignored; the same
        // holds for types 2 and 3 below.
        billRules?.firstOrNull { it.type==1 }
    }

    private val halfDayRule by lazy {
        billRules?.firstOrNull { it.type==2 }
    }

    private val dayRule by lazy {
        billRules?.firstOrNull { it.type==3 }
    }

    /**
     * Runs for 60000 ms and ticks every 1000 ms, so the rider sees about 60 countdown messages
     * before onFinish swaps the fragment.
     */
    private val timer = object:CountDownTimer(60000L,1000L){
        override fun onFinish() {
            mainActivity?.let {
                val nextFragment: Fragment = when(0){
                    0->{
                        HomeDefaultFragment()
                    }
                    1->{
                        it.findViewById<CardView>(R.id.card_book_info).visibility = View.GONE
                        RideStateFragment()
                    }
                    else->{
                        DefaultFragment()
                    }
                }
                nextFragment.userVisibleHint = true
                // The timer fires on its own schedule, possibly after state is saved, so
                // commitAllowingStateLoss is used instead of commit.
                it.supportFragmentManager.beginTransaction()
                        .replace(R.id.container, nextFragment)
                        .commitAllowingStateLoss()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the seconds, so 59999 ms left shows as 59.
            val tips = "请选择计费方式,${millisUntilFinished/1000}秒内未做选择系统自动取消本次骑行"
            tv_tips.text = tips
        }
    }

    override fun contentViewId(): Int {
        return R.layout.fragment_choose_bill_rule
    }

    override fun onFirstVisibleToUser() {
        if (activity != null && activity is MainActivity) {
            (activity as MainActivity).redrawMarkers()
        }
        // The countdown starts before the buttons are wired and the labels are filled, so it
        // begins as soon as the fragment is first shown.
        timer.start()
        action_submit.setOnClickListener {
            if(billRules!=null){
                submitChoose()
            }
        }
        action_park.setOnClickListener {
            startActivity<ParkStationsActivity>()
        }
        action_location.setOnClickListener {
            if (activity != null && activity is MainActivity) {
                (activity as MainActivity).resetCenterPoint()
            }
        }
        refreshUI()
    }

    private fun refreshUI() {
        billRules?.let { rules->
            //小时
            var hourText = if (hourRule == null) "" else hourRule!!.param!!
            val hourParam = hourText.toJson()
            // With money 2.5, this gives "2.50元/小时，…"; Locale.CHINA keeps a dot as the decimal
            // mark.
            hourText = String.format(Locale.CHINA,"%.2f元/小时，不设骑行上限时间",hourParam.optDouble("money"))
            hourText = String.format("%s",hourText)

            //半日
            var halfDayText = if (halfDayRule == null) "" else halfDayRule!!.param!!
            val halfDayParam = halfDayText.toJson()
            halfDayText = String.format(
                    Locale.CHINA,
                    "%.2f, %s-%s, %s-%s",
                    halfDayParam.optDouble("money"),
                    halfDayParam.optString("time1"),
                    halfDayParam.optString("time2"),
                    halfDayParam.optString("time3"),
                    halfDayParam.optString("time4")
            )
            halfDayText = String.format("%s",halfDayText)

            //全天
            var dayText = if (dayRule == null) "" else dayRule!!.param!!
            val dayParam = dayText.toJson()
            dayText = String.format(Locale.CHINA,"%.2f元全天，限制时间(%s-%s),超出时间后按小时计费",dayParam.optDouble("money"),dayParam.optString("time1"),dayParam.optString("time2"))
            dayText = String.format("%s",dayText)


            // Styles characters 0 to 5, which with money 2.5 is exactly "2.50元"; a price with more
            // digits, such as 12.00, leaves the 元 unstyled.
            rbtn1.text = SpanBuilder(hourText).color(context,0,5,R.color.textColor).size(0,5,16).build()
            rbtn2.text = SpanBuilder(halfDayText).color(context,0,5,R.color.textColor).size(0,5,16).build()
            rbtn3.text = SpanBuilder(dayText).color(context,0,5,R.color.textColor).size(0,5,16).build()
            // A rule the server did not send cannot be chosen
            rbtn1.visibility = if (hourRule == null) View.GONE else View.VISIBLE
            rbtn2.visibility = if (halfDayRule == null) View.GONE else View.VISIBLE
            rbtn3.visibility = if (dayRule == null) View.GONE else View.VISIBLE
            // With no hourly rule, the half-day option is preselected, or the full-day option if
            // half-day is also missing, so a visible option is checked.
            if (hourRule == null) (if (halfDayRule != null) rbtn2 else rbtn3).isChecked = true
        }
    }


    private fun String.toJson():JsonObject{
        val type = object :TypeToken<JsonObject>(){}.type
        // Gson returns null for empty input, so the fallback gives the opt lookups an object to
        // read.
        return mGson.fromJson<JsonObject>(this,type) ?: JsonObject()
    }

    /**
     *  提交选择结果
     */
    private fun submitChoose(){
        // Checks the full-day button first, then half-day, and otherwise falls back to hourly; if
        // the chosen rule is absent, the id is null and nothing is sent.
        val billId = when{
            rbtn3.isChecked->{
                dayRule?.id
            }
            rbtn2.isChecked->{
                halfDayRule?.id
            }
            else ->{
                hourRule?.id
            }
        } ?: return
        showLoading()
        HttpManager.chooseBillRule(this.id,billId).subscribe(object :ResultDataSubscriber<JsonObject>(this@ChooseBillRuleFragment){
            override fun onSuccess(msg: String?, data: JsonObject?) {
                // Stopping the countdown here keeps onFinish from replacing the screen while the
                // lock is opening.
                timer.cancel()
                mainActivity?.openLock()
            }
        })
    }

    override fun onDetach() {
        try {
            // Cancelling on detach stops onTick from writing to tv_tips and onFinish from swapping
            // fragments once this fragment is gone; any exception is only printed.
            timer.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDetach()
    }
}
