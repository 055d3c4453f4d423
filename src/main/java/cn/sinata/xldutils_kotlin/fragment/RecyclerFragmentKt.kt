/*
 * Adds Kotlin extensions that attach item dividers to a RecyclerFragment's list.
 */
package cn.sinata.xldutils_kotlin.fragment

import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.R
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

fun RecyclerFragment.addItemDecoration(size:Int = 1,@ColorRes colorRes:Int = R.color.dividing_line_color){
   // Builds a horizontal divider that is size thick in the color resolved from colorRes.
   val decoration = HorizontalDividerItemDecoration.Builder(context).size(size).color(ContextCompat.getColor(context,colorRes)).build()
    addItemDecoration(decoration)
}

fun RecyclerFragment.addItemDecoration(itemDecoration:RecyclerView.ItemDecoration){
    // Must run after onViewCreated, when mSwipeRefreshLayout has been assigned.
    mSwipeRefreshLayout.addItemDecoration(itemDecoration)
}
