/*
 * A preference that lists the contacts of the current share-message group as checkable rows. Each
 * bind finds the container in the bound layout, clears it, and has populateContacts inflate one
 * row per contact. Tapping a row toggles its checkbox, writes the new selected flag to the contact
 * at that row's index, and then forwards the tap to the listener set with setItemClickListener, if
 * any.
 */
package com.oplus.sos.mms.panel.view

import android.content.Context
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.checkbox.COUICheckBox
import e4.Contact
import g5.ContactGroup
import z3.R

class ShareMessageContactsPreference : BaseShareMessagePreference {
    private var containerLayout: LinearLayout? = null

    private var itemClickListener: View.OnClickListener? = null

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initLayout()
    }

    /**
     * Every constructor calls this, so each instance uses the same layout whichever constructor is
     * used.
     */
    private fun initLayout() {

        layoutResource = R.layout.share_message_contacts_preference
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initLayout()
    }

    constructor(context: Context) : super(context) {
        initLayout()
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int
    ) : super(context, attrs, defStyle, defStyleRes) {
        initLayout()
    }

    fun populateContacts() {
        // With no share info or no group, no rows are added.
        val group: ContactGroup = shareMessageInfo()?.group() ?: return
        val contacts: List<Contact> = group.contacts()
        var i = 0
        val size = contacts.size
        while (i < size) {
            val itemView: View = View.inflate(this.context, R.layout.share_message_contact_item, null)
            val textView: TextView = itemView.findViewById(android.R.id.text1)
            val summaryView: TextView = itemView.findViewById(R.id.summary)
            val checkBox: COUICheckBox = itemView.findViewById(R.id.checkbox)
            // Only the last row hides its divider.
            if (i == contacts.size - 1) {
                itemView.findViewById<View>(R.id.divider).visibility = View.GONE
            }
            // The tag stores the row's position, which the click handler reads back to find the
            // matching contact.
            itemView.tag = i
            // Rows start in state 2, which the handler below treats as checked; the contact's
            // existing selected flag is not read.
            checkBox.state = 2
            val displayName = contacts[i].displayName(context)
            val phone = contacts[i].number()
            // With no display name, the number becomes the title and the summary is hidden so the
            // number is not shown twice.
            if (TextUtils.isEmpty(displayName)) {
                textView.text = phone
                summaryView.visibility = View.GONE
            } else {
                textView.text = displayName
            }
            summaryView.text = phone
            summaryView.movementMethod = LinkMovementMethod.getInstance()

            containerLayout?.addView(itemView)

            itemView.setOnClickListener { view ->
                if (view.tag is Int) {
                    // The contacts are read again at click time, and the index is checked against
                    // their size, so a shorter list leaves only the checkbox changed.
                    val currentContacts = shareMessageInfo()?.group()?.contacts()
                    val cb = view.findViewById<COUICheckBox>(R.id.checkbox)
                    val state = cb.state
                    val newState =
                        if (state == 0) 2 else 0
                    cb.state = newState
                    val isSelected = newState != 0
                    val index = view.tag as Int
                    currentContacts?.let {
                        if (it.size > index) {
                            it[index].selected = isSelected
                        }
                    }
                    if (itemClickListener != null) {
                        // Passes this row's view, which the lambda captured when the row was
                        // built.
                        itemClickListener!!.onClick(itemView)
                    }
                }
            }
            i++
        }
    }

    fun setItemClickListener(itemClickListener: View.OnClickListener?) {
        this.itemClickListener = itemClickListener
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The container is null if the id is missing or is not a LinearLayout; rows are then
        // inflated but never attached.
        containerLayout = holder.findViewById(R.id.container) as? LinearLayout
        // The container is cleared before repopulating so that rebinding does not duplicate rows.
        containerLayout?.removeAllViews()
        populateContacts()
    }
}
