/*
 * Base RecyclerView adapter for one list of items and one item layout. Every row is inflated from
 * that layout. On each bind a click handler is attached, then the holder, position and item go to
 * the subclass's onBind. The context property is filled only in onCreateViewHolder. setMData only
 * swaps the list, so the caller must notify the adapter afterwards.
 */
package cn.sinata.xldutils_kotlin.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import kotlin.properties.Delegates

abstract class BaseRecyclerAdapter<T>(private var mData: ArrayList<T>, layoutId: Int) : RecyclerView.Adapter<ViewHolder>() {

    private var mLayoutId = layoutId
    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Delegates.notNull throws IllegalStateException if this is read before the first
     * onCreateViewHolder assigns it.
     */
    protected var context: Context by Delegates.notNull()

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val context=parent!!.context
        this.context = context
        // A layout id of zero or below falls back to the platform's simple_list_item_1. The field
        // is overwritten, so later calls skip the fallback.
        if (mLayoutId <= 0) {
            mLayoutId = android.R.layout.simple_list_item_1
        }
        val view = LayoutInflater.from(parent!!.context).inflate(mLayoutId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        initItemClickListener(holder,position)
        val data = mData.get(position)
        onBind(holder!!,position,data)
    }

    abstract fun onBind(holder:ViewHolder,position:Int,data:T)

    public fun getMData(): ArrayList<T> {
        return mData
    }

    public fun setMData(mData: ArrayList<T>) {
        this.mData = mData
    }

    protected fun getMOnItemClickListener(): OnItemClickListener? {
        return mOnItemClickListener
    }

    protected fun setMOnItemClickListener(mOnItemClickListener: OnItemClickListener?) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    public fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    /**
     * Each bind replaces the row's earlier click handler, and the position captured is the one at
     * bind time. The listener field is read at click time, so a listener set after binding still
     * takes effect.
     */
    private fun initItemClickListener(holder:ViewHolder?,position:Int){
        if (holder != null) {
            holder.itemView?.setOnClickListener {
                if (mOnItemClickListener!=null){
                    mOnItemClickListener?.onItemClick(holder.itemView,position)
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }


}
