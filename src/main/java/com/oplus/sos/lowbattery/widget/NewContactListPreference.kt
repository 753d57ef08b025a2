/*
 * Shows a list of emergency contacts and an add button inside a single preference row. Callers
 * push data through setItems, which stores it and, once the row is bound, hands it to the
 * EmergencyContactsAdapter. The list is then resized to fit every row, and the add button is shown
 * only while there are fewer than five contacts. The add button forwards to the registered
 * OnPreferenceClickListener. Each row's delete icon passes its contact to onItemClickListener.
 */
package com.oplus.sos.lowbattery.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.isVisible
import androidx.preference.PreferenceViewHolder
import app.location.SosContact
import com.garberex.appcompat.list.COUIListView
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.sos.ui.EmergencyContactsAdapter
import satellite.IdRes

/**
 * 联系人列表Preference
 * 封装联系人列表的加载、删除
 * 对外提供
 * 1. 订阅联系人列表数据 [items],用于填充列表
 * 2. 订阅列表项点击事件[onItemClickListener]对外提供
 * 3. 列表项添加按钮({addContactBtn})点击事件[onPreferenceClickListener]对外提供
 */
class NewContactListPreference : COUIPreference {
    /**
     * Holds the current contacts so that data set before the first bind can be applied later in
     * setupListView.
     */
    private var items: List<SosContact> = ArrayList()
    private var adapter = EmergencyContactsAdapter(context)
    private lateinit var listView: COUIListView
    private lateinit var addContactBtn: View
    private var preferenceClickListener: OnPreferenceClickListener? = null
    var onItemClickListener: ((sosContact: SosContact) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    companion object {}

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        setupViews(holder)
    }

    fun setItems(value: List<SosContact>) {
        this.items = value
        refreshList()
    }

    /**
     * The listener is also kept here so that only the add button, through handleAddClick, calls it
     * for this preference.
     */
    override fun setOnPreferenceClickListener(onPreferenceClickListener: OnPreferenceClickListener?) {
        super.setOnPreferenceClickListener(onPreferenceClickListener)
        this.preferenceClickListener = onPreferenceClickListener
    }

    /**
     * The order matters: the add button is set up first, so addContactBtn is always initialized
     * whenever listView is, and refreshList can use both after checking only listView.
     */
    private fun setupViews(holder: PreferenceViewHolder) {
        setupAddButton(holder)
        setupListView(holder)
    }

    /**
     * 添加按钮初始化
     */
    private fun setupAddButton(holder: PreferenceViewHolder){
        // Views are looked up only on the first bind; later binds keep the first references and
        // listeners.
        if (::addContactBtn.isInitialized) return
        addContactBtn = holder.findViewById(IdRes.addContactButton)
        updateAddButtonVisibility()
        // 设置添加按钮点击事件
        addContactBtn.setOnClickListener {
            handleAddClick()
        }
    }

    /**
     * 联系人列表初始化
     */
    private fun setupListView(holder: PreferenceViewHolder){
        if (::listView.isInitialized) return
        listView = holder.findViewById(IdRes.contactList) as COUIListView
        listView.adapter = adapter
        adapter.setContacts(items)
        adapter.attachListView(listView)
        /// 设置每个联系人删除图标点击事件
        adapter.setDeleteListener {
            // The delete icon's position is mapped to its contact, which is passed to
            // onItemClickListener.
            handleItemClick(it)
        }
        updateListViewHeight()
    }

    private fun refreshList() {
        // Before the first bind there is no list yet, so the stored items are applied in
        // setupListView instead.
        if (!::listView.isInitialized) return
        adapter.setContacts(items)
        updateListViewHeight()
        adapter.notifyDataSetChanged()
        updateAddButtonVisibility()
    }

    private fun updateAddButtonVisibility() {
        // With four contacts the button is visible; at five or more it is hidden.
        addContactBtn.isVisible = items.size < 5
    }

    private fun updateListViewHeight() {
        var totalHeight = 0
        val count = adapter.count

        // 计算所有列表项的总高度
        for (i in 0 until count) {
            val itemView = adapter.getView(i, null, listView)
            // Passing 0 for both specs measures each row without limits, giving its natural
            // height; for example, three rows of 72px make the list 216px tall, so every row is
            // laid out without scrolling.
            itemView.measure(0, 0)
            totalHeight += itemView.measuredHeight
        }

        listView.run {
            val params = layoutParams
            params.height = totalHeight
            layoutParams = params
        }
    }

    private fun handleItemClick(position: Int) {
        val item = adapter.getItem(position)
        // If no listener is set, the contact is never looked up and the tap does nothing.
        onItemClickListener?.invoke(item!!)
    }

    private fun handleAddClick() {
        preferenceClickListener?.onPreferenceClick(this@NewContactListPreference)
    }
}
