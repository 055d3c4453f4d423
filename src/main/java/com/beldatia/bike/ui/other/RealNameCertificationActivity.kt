/*
 * Real-name verification screen that shows one of two forms in the container. The form for the
 * mainland resident ID card is shown when type is 0, and the form for users without that card is
 * shown when type is 1. Each tap on action_change flips type, rebuilds the form and relabels the
 * button so it offers the other choice.
 */
package com.beldatia.bike.ui.other

import android.os.Bundle
import android.support.v4.app.Fragment
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import com.beldatia.bike.R
import com.beldatia.bike.certification.ChinaCertificationFragment
import com.beldatia.bike.certification.ForeignCertificationFragment
import kotlinx.android.synthetic.main.activity_real_name_certification.*

/**
 * 实名认证
 */
class RealNameCertificationActivity : TitleActivity() {

    // 0 selects ChinaCertificationFragment and 1 selects ForeignCertificationFragment; starts at
    // 0, so the mainland ID form shows first.
    var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_name_certification)
        title = "实名认证"

        action_change.setOnClickListener {
            type = if (type == 0) 1 else 0
            changeFragment()
        }

        changeFragment()
    }

    private fun changeFragment() {
        var fragment : Fragment
        if (type == 1) {
            action_change.text = "通过中华人民共和国居民身份证"
            fragment = ForeignCertificationFragment()
        } else {
            action_change.text = "无中华人民共和国居民身份证，请点击这里"
            fragment = ChinaCertificationFragment()
        }
        fragment.userVisibleHint = true
        // replace puts a new fragment instance in the container on each switch, so anything typed
        // into the form it removes is not carried over.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
