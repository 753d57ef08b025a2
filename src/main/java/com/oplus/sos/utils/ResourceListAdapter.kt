/*
 * Shows a list of entries in a RecyclerView, where each int from setItems is turned into a title
 * and subtitle by PermissionUtils2. Rows hide their divider on the last position.
 */
package com.oplus.sos.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import satellite.AppContextHolder
import oc.IdRes
import oc.LayoutRes

class ResourceListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only replaces the array; the list redraws after a notify call or when the adapter is
     * attached.
     */
    fun setItems(array: Array<Int>?) {
        this.items = array
    }

    private var items: Array<Int>? = null


    /**
     * 获取数据的数量
     * @return  数据的数量
     */
    override fun getItemCount() = items?.size ?: 0


    /**
     * view与数据绑定
     * @param holder    ViewHolder
     * @param position  位置
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // A null array passes 0 here, although getItemCount is 0 then and no row is bound.
        holder.itemView.findViewById<TextView>(IdRes.titleText)
            ?.text = PermissionUtils2.getPermissionLabel(AppContextHolder.getApplication(), items?.get(position) ?: 0)
        holder.itemView.findViewById<TextView>(IdRes.subtitleText)?.text = PermissionUtils2.getPermissionDescription(AppContextHolder.getApplication(), items?.get(position) ?: 0)

        // With 3 items, position 2 hides the divider and positions 0 and 1 show it; both branches
        // are set because a recycled view may keep an older state.
        items?.let { resources ->
            if (position == resources.size - 1) {
                holder.itemView.findViewById<View>(IdRes.divider)?.visibility = View.GONE
            } else {
                holder.itemView.findViewById<View>(IdRes.divider)?.visibility = View.VISIBLE
            }
        }
    }


    /**
     * 创建ViewHolder
     * @param parent    ViewGroup
     * @param viewType  itemView的类型
     * @return  ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated without a parent, so the layout root's layout params are not applied.
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.resourceListItem, null)
        return ItemViewHolder(view)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
