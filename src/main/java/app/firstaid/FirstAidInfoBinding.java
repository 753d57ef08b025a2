/*
 * Declares the data-binding contract for the first_aid_info layout: public final references to the
 * layout's views, protected fields for the seven bound variables, and abstract setters that a
 * concrete subclass implements. The inflate methods hand the layout to
 * ViewDataBinding.inflateInternal without a parent and return its result as this type. A subclass
 * constructor supplies the views by position through the protected constructor, and its setters
 * store each value in the matching protected field for the next binding pass.
 */
package app.firstaid;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.garberex.appcompat.scrollview.COUIScrollView;
import com.oplus.sos.eldetor.data.EldeTorBean;

import satellite.LayoutRes;

public abstract class FirstAidInfoBinding extends ViewDataBinding {
    public final LinearLayout addressLayout;
    public final AppCompatTextView addressText;
    public final LinearLayout allergiesLayout;
    public final AppCompatTextView allergiesText;
    public final AppCompatTextView bloodTypeText;
    public final COUICardListSelectedItemLayout cardListLayout;

    public final LinearLayout contentLayout;
    public final LinearLayout detailLayout;
    public final TextView descriptionText;
    public final ImageView iconImage;
    public final AppCompatTextView headerText;

    public final AppCompatTextView heightText;

    public final LinearLayout medicalConditionLayout;

    public final AppCompatTextView medicalConditionText;

    public final LinearLayout medicationLayout;

    public final AppCompatTextView medicationText;

    public final LinearLayout remarksLayout;

    public final AppCompatTextView remarksText;

    public final COUIScrollView scrollView;

    public final TextView titleText;

    public final AppCompatTextView weightText;

    public final LinearLayout footerLayout;

    /**
     * The protected variable fields hold the last values passed to the setters; they start as null
     * or false and are read when bindings execute.
     */
    protected EldeTorBean information;

    protected GradientDrawable background;

    protected boolean expanded;

    protected String title;

    protected String subtitle;

    protected boolean highlighted;

    protected boolean selected;


    /**
     * Views arrive in a fixed positional order that a subclass must match exactly; several
     * parameter names differ from the fields they fill, e.g. cardListHeaderText is stored in
     * heightText, iconText in descriptionText and contentCardListLayout in contentLayout, so rely
     * on the assignments below rather than the names.
     */
    protected FirstAidInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, COUICardListSelectedItemLayout cardListLayout, LinearLayout contentCardListLayout, AppCompatTextView bloodTypeText, ImageView iconImage, AppCompatTextView cardListHeaderText, LinearLayout addressLayout, LinearLayout allergiesLayout, LinearLayout medicalConditionLayout, LinearLayout medicationLayout, LinearLayout remarksLayout, TextView titleText, AppCompatTextView addressText, AppCompatTextView allergiesText, AppCompatTextView medicalConditionText, AppCompatTextView medicationText, AppCompatTextView remarksText, AppCompatTextView weightText, LinearLayout detailLayout, LinearLayout footerLayout, TextView iconText, COUIScrollView scrollView, AppCompatTextView headerText) {
        // _localFieldCount is the number of observed local fields; FirstAidInfoBindingImpl passes
        // 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.cardListLayout = cardListLayout;
        this.contentLayout = contentCardListLayout;
        this.bloodTypeText = bloodTypeText;
        this.iconImage = iconImage;
        this.heightText = cardListHeaderText;
        this.addressLayout = addressLayout;
        this.allergiesLayout = allergiesLayout;
        this.medicalConditionLayout = medicalConditionLayout;
        this.medicationLayout = medicationLayout;
        this.remarksLayout = remarksLayout;
        this.titleText = titleText;
        this.addressText = addressText;
        this.allergiesText = allergiesText;
        this.medicalConditionText = medicalConditionText;
        this.medicationText = medicationText;
        this.remarksText = remarksText;
        this.weightText = weightText;
        this.detailLayout = detailLayout;
        this.footerLayout = footerLayout;
        this.descriptionText = iconText;
        this.scrollView = scrollView;
        this.headerText = headerText;
    }


    public static FirstAidInfoBinding inflate(LayoutInflater inflater) {
        // Uses whatever DataBindingComponent is set as the default in DataBindingUtil, which may
        // be null.
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static FirstAidInfoBinding inflateWithComponent(LayoutInflater inflater,
                                                           Object component)  {
        // Inflates with no parent and attachToRoot false, so the root gets no layout params from a
        // parent and the caller must add it to a container.
        return ViewDataBinding.inflateInternal(inflater, LayoutRes.first_aid_info, null, false, component);
    }

    /**
     * In FirstAidInfoBindingImpl each setter stores the value, marks it dirty and requests a
     * rebind, so the views change only when bindings next execute.
     */
    public abstract void setBackground(GradientDrawable background);

    public abstract void setTitle(String title);

    public abstract void setInformation(EldeTorBean information);

    public abstract void setExpanded(boolean expanded);

    public abstract void setSelected(boolean selected);

    public abstract void setHighlighted(boolean highlighted);

    public abstract void setSubtitle(String subtitle);


}
