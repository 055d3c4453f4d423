/*
 * Checks that HFRecyclerAdapter keeps data indices apart from header and footer positions. A
 * RecyclerView using the adapter is laid out by hand, and onBind records the position plus the
 * item in bound. After a header and a footer are added, the adapter counts five items but three
 * data items, and clicks report the data index.
 */
package cn.sinata.xldutils_kotlin

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HFRecyclerAdapterTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each layout clears this list, so it holds only the bindings made in that pass.
     */
    private val bound = ArrayList<String>()
    private val adapter = object : HFRecyclerAdapter<String>(arrayListOf("a", "b", "c"), android.R.layout.simple_list_item_1) {
        override fun onBind(holder: ViewHolder, position: Int, data: String) {
            bound.add("$position$data")
            holder.setText(android.R.id.text1, data)
        }
    }
    private val list = RecyclerView(context).also {
        it.layoutManager = LinearLayoutManager(context)
        it.adapter = adapter
    }

    private fun layout() {
        bound.clear()
        // An exact size of 480 by 2000 leaves room for every row, so every item is bound in a
        // single pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
    }

    @Test
    fun dataIndexWithAndWithoutHeaderAndFooter() {
        layout()
        assertEquals(listOf("0a", "1b", "2c"), bound)
        val header = TextView(context)
        val footer = TextView(context)
        adapter.addHeaderView(header)
        adapter.setFooterView(footer)
        layout()
        assertEquals(5, adapter.itemCount)
        assertEquals(3, adapter.getDataCount())
        // The bindings are still 0a, 1b and 2c, so onBind receives data indices and not adapter
        // positions shifted by the header.
        assertEquals(listOf("0a", "1b", "2c"), bound)
        assertSame(header, list.getChildAt(0))
        assertSame(footer, list.getChildAt(4))

        var clicked = -1
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                clicked = position
            }
        })
        // Child 0 is the header, so child 2 is the second data row and the listener receives
        // position 1.
        list.getChildAt(2).performClick()
        assertEquals(1, clicked)
    }
}
