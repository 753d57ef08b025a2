package datasource

import android.content.Context
import android.graphics.drawable.GradientDrawable
import com.oplus.sos.R
import firstaid.FirstAidDataSource
import satellite.AppContextHolder

/**
 * The first-aid repository's resources, read from the application's.
 */
class FirstAidDataSourceImpl(private val context: Context = AppContextHolder.get()) : FirstAidDataSource {
    override fun getStringArray(resId: Int): Array<String> = context.resources.getStringArray(resId)

    override fun getString(resId: Int): String = context.getString(resId)

    /** The first-aid card's background: a rounded card in the card colour. */
    override fun getBackground(): GradientDrawable = GradientDrawable().apply {
        cornerRadius = context.resources.getDimension(R.dimen.first_aid_card_radius)
        setColor(context.getColor(R.color.first_aid_card_background))
    }
}
