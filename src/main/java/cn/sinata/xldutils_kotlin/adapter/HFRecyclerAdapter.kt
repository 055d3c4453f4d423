package cn.sinata.xldutils_kotlin.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder

/**
 * 可加一个头部和一个尾部的 Adapter。onBind 和条目点击给出的都是数据下标（不算头部）。
 */
abstract class HFRecyclerAdapter<T>(var mData: ArrayList<T>, private val layoutId: Int) : RecyclerView.Adapter<ViewHolder>() {

    /** 数据条目、头部、尾部的 viewType */
    protected val itemViewType = 0
    protected val headerViewType = -1001
    protected val footerViewType = -1002

    protected lateinit var context: Context
    private var headerView: View? = null
    private var footerView: View? = null
    private var onItemClickListener: BaseRecyclerAdapter.OnItemClickListener? = null

    abstract fun onBind(holder: ViewHolder, position: Int, data: T)

    fun addHeaderView(view: View) {
        headerView = view
        notifyDataSetChanged()
    }

    fun setFooterView(view: View) {
        footerView = view
        notifyDataSetChanged()
    }

    fun hasHeader(): Boolean = headerView != null

    fun hasFooter(): Boolean = footerView != null

    /**
     * 数据条数，不算头部和尾部。
     */
    fun getDataCount(): Int = mData.size

    fun setOnItemClickListener(listener: BaseRecyclerAdapter.OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun getItemCount(): Int = mData.size + (if (hasHeader()) 1 else 0) + (if (hasFooter()) 1 else 0)

    override fun getItemViewType(position: Int): Int = when {
        hasHeader() && position == 0 -> headerViewType
        hasFooter() && position == itemCount - 1 -> footerViewType
        else -> itemViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        context = parent!!.context
        return when (viewType) {
            headerViewType -> ViewHolder(headerView!!)
            footerViewType -> ViewHolder(footerView!!)
            else -> ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == headerViewType || viewType == footerViewType) {
            return
        }
        val dataPosition = if (hasHeader()) position - 1 else position
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(it, if (hasHeader()) holder.adapterPosition - 1 else holder.adapterPosition)
        }
        onBind(holder, dataPosition, mData[dataPosition])
    }
}
