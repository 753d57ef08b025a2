/*
 * Implements the first_aid_info binding with a dirty-bit scheme. Each setter stores its value, ORs
 * one bit into mDirtyFlags under the object lock, notifies its property id and requests a rebind.
 * executeBindings later takes and clears the flags and updates only the views tied to the bits
 * that were set. Bit 0x80 stands for invalidate-all and is part of every mask, so the first pass
 * after construction writes every view. Views are gathered once in the constructor from the array
 * built by mapBindings.
 */
package app.firstaid;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import binding.BackgroundBindingAdapter;
import binding.ImageBindingAdapter;
import binding.TextBindingAdapter;
import app.ui.color.ThemedResources;

import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.garberex.appcompat.grid.COUIPercentWidthFrameLayout;
import com.garberex.appcompat.scrollview.COUIScrollView;
import com.oplus.sos.eldetor.data.EldeTorBean;

import satellite.DrawableRes;
import satellite.IdRes;
import satellite.StringRes;
import sos.ui.ViewUtils;

public class FirstAidInfoBindingImpl extends FirstAidInfoBinding {

    /**
     * Views reached only by ID go to slots 21 to 25 of the 26-slot bindings array, and mapBindings
     * fills the lower slots from the layout's binding tags; the constructor reads each slot by
     * index, so these numbers must stay in step with those casts.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(IdRes.scroll_view, 21);
        sViewsWithIds.put(IdRes.header_text, 22);
        sViewsWithIds.put(IdRes.card_list_layout, 23);
        sViewsWithIds.put(IdRes.description_text, 24);
        sViewsWithIds.put(IdRes.footer_layout, 25);
    }

    /**
     * These four views are bound but have no public field: slot 4 receives the background, slot 1
     * the hierarchy flag, slot 0 is the root and slot 7 shows the subtitle.
     */
    private final LinearLayout mBackgroundLayout;

    private final COUIPercentWidthFrameLayout mHierarchyLayout;

    private final LinearLayout mRootLayout;

    private final AppCompatTextView mSubtitleText;

    /**
     * Bits: 1 expanded, 2 title, 4 information, 8 background, 0x10 selected, 0x20 subtitle, 0x40
     * highlighted, 0x80 invalidate-all; read and written only inside synchronized (this).
     */
    private long mDirtyFlags;

    public FirstAidInfoBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 26, null, sViewsWithIds));
    }

    private FirstAidInfoBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        super(_bindingComponent, _root,  0, (COUICardListSelectedItemLayout) _bindings[23], (LinearLayout) _bindings[3], (AppCompatTextView) _bindings[8], (ImageView) _bindings[6], (AppCompatTextView) _bindings[9], (LinearLayout) _bindings[19], (LinearLayout) _bindings[15], (LinearLayout) _bindings[11], (LinearLayout) _bindings[13], (LinearLayout) _bindings[17], (TextView) _bindings[5], (AppCompatTextView) _bindings[20], (AppCompatTextView) _bindings[16], (AppCompatTextView) _bindings[12], (AppCompatTextView) _bindings[14], (AppCompatTextView) _bindings[18], (AppCompatTextView) _bindings[10], (LinearLayout) _bindings[2], (LinearLayout) _bindings[25], (TextView) _bindings[24], (COUIScrollView) _bindings[21], (AppCompatTextView) _bindings[22]);
        mDirtyFlags = -1L;
        // Clearing the tags removes the binding markers that mapBindings read to locate these
        // views; setRootTag then records this binding on the root view.
        contentLayout.setTag(null);
        bloodTypeText.setTag(null);
        iconImage.setTag(null);
        heightText.setTag(null);
        addressLayout.setTag(null);
        allergiesLayout.setTag(null);
        medicalConditionLayout.setTag(null);
        medicationLayout.setTag(null);
        remarksLayout.setTag(null);
        titleText.setTag(null);
        addressText.setTag(null);
        allergiesText.setTag(null);
        medicalConditionText.setTag(null);
        medicationText.setTag(null);
        remarksText.setTag(null);
        weightText.setTag(null);
        detailLayout.setTag(null);
        mRootLayout = (LinearLayout) _bindings[0];
        mRootLayout.setTag(null);
        mHierarchyLayout = (COUIPercentWidthFrameLayout) _bindings[1];
        mHierarchyLayout.setTag(null);
        mBackgroundLayout = (LinearLayout) _bindings[4];
        mBackgroundLayout.setTag(null);
        mSubtitleText = (AppCompatTextView) _bindings[7];
        mSubtitleText.setTag(null);
        setRootTag(_root);
        // invalidateAll replaces the -1 set above with 0x80, which still forces a full first bind.
        invalidateAll();
    }

    @Override
    public void setBackground(GradientDrawable Background) {
        // Every setter follows this order: store the field, set its dirty bit under the lock,
        // notify with its property id, then request a rebind. Here the id is 1 and the bit is 8;
        // ids and bits do not line up, so check both when adding a variable.
        this.background = Background;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setTitle(String Title) {
        this.title = Title;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setInformation(EldeTorBean Information) {
        this.information = Information;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setExpanded(boolean Expanded) {
        this.expanded = Expanded;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setSelected(boolean Selected) {
        this.selected = Selected;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setHighlighted(boolean Highlighted) {
        this.highlighted = Highlighted;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setSubtitle(String Subtitle) {
        this.subtitle = Subtitle;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    /**
     * The variables by the ids that notifyPropertyChanged uses; false for any other id.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unboxing the Boolean for ids 4, 5 and 6 throws NullPointerException on a null value, a
        // value of the wrong type throws ClassCastException, and id 7 returns false.
        switch (variableId) {
            case 1: setBackground((GradientDrawable) variable); return true;
            case 2: setTitle((String) variable); return true;
            case 3: setInformation((EldeTorBean) variable); return true;
            case 4: setExpanded((Boolean) variable); return true;
            case 5: setSelected((Boolean) variable); return true;
            case 6: setHighlighted((Boolean) variable); return true;
            case 8: setSubtitle((String) variable); return true;
            default: return false;
        }
    }

    /** No variable is an observable object, so no field change is watched. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, dropping any pending bits; 0x80 alone is enough because
            // every mask in executeBindings includes it.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit, including the 0x80 left by invalidateAll, counts as pending until
            // executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and zeroed in one locked step, so a setter that runs during
            // this pass sets a fresh bit, and its rebind request leads to another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String iInfoWeight = null;
        // Variables are read once into locals, so every view in this pass is computed from the
        // same values.
        EldeTorBean iInfo = this.information;
        String iInfoBloodType = null;
        String iInfoMedicalcondition = null;
        String iInfoRemarks = null;
        boolean expanded = this.expanded;
        String iInfoHeight = null;
        String Title = this.title;
        String iInfoMedication = null;
        GradientDrawable Background = this.background;
        String iInfoAllergies = null;
        String contentDescription = null;
        boolean Selected = this.selected;
        String iInfoAddress = null;
        String Subtitle = this.subtitle;
        Drawable contentLayoutAndroidBackg = null;
        boolean Highlighted = this.highlighted;
        boolean drawInformation = false;
        boolean contentLayoutState = false;
        boolean isEmpty = false;
        boolean isEmpty2 = false;
        boolean isEmpty3 = false;
        boolean isEmpty4 = false;
        boolean isEmpty5 = false;
        boolean isEmptySubtitle = false;

        // 0x85 covers information, expanded and invalidate-all, which are the inputs to
        // contentLayout's visibility.
        if ((dirtyFlags & 0x85L) != 0) {
            if ((dirtyFlags & 0x84L) != 0) {
                // With a null bean all strings stay null, so each text is set to null and each
                // isEmpty flag stays false.
                if (iInfo != null) {
                    iInfoWeight = iInfo.getWeight();
                    iInfoBloodType = iInfo.getBloodType();
                    iInfoMedicalcondition = iInfo.getMedicalcondition();
                    iInfoRemarks = iInfo.getRemarks();
                    iInfoHeight = iInfo.getHeight();
                    iInfoMedication = iInfo.getMedication();
                    iInfoAllergies = iInfo.getAllergies();
                    iInfoAddress = iInfo.getAddress();
                }
                // Each flag is true only for a non-null empty string; a null value gives false,
                // the same as a non-empty one.
                isEmpty = iInfoMedicalcondition != null ? iInfoMedicalcondition.isEmpty() : false;
                isEmpty2 = iInfoRemarks != null ? iInfoRemarks.isEmpty() : false;
                isEmpty3 = iInfoMedication != null ? iInfoMedication.isEmpty() : false;
                isEmpty4 = iInfoAllergies != null ? iInfoAllergies.isEmpty() : false;
                isEmpty5 = iInfoAddress != null ? iInfoAddress.isEmpty() : false;
            }

            drawInformation = iInfo != null;
            if ((dirtyFlags & 0x85L) != 0) {
                if (drawInformation) {
                    // 0x200 marks the non-null branch and 0x100 the null branch; these bits exist
                    // only in the local copy and are tested below when contentLayoutState is
                    // computed.
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
        }

        if ((dirtyFlags & 0x90L) != 0) {
            if ((dirtyFlags & 0x90L) != 0) {
                if (Selected) {
                    // 0x2800 marks the selected branch and 0x1400 the unselected one, only in the
                    // local copy.
                    dirtyFlags |= 0x2800L;
                } else {
                    dirtyFlags |= 0x1400L;
                }
            }
            // Selected picks both the content description string and the icon drawable, each
            // loaded through iconImage's own resources and context.
            contentDescription = iconImage.getResources().getString(Selected ? StringRes.selected_description : StringRes.unselected_description);
            contentLayoutAndroidBackg = ThemedResources.getDrawable(iconImage.getContext(), Selected ? DrawableRes.selected_icon : DrawableRes.unselected_icon);
        }

        if ((dirtyFlags & 0xa0L) != 0) {
            if (Subtitle != null) {
                isEmptySubtitle = Subtitle.isEmpty();
            }
        }

        if ((dirtyFlags & 0x85L) != 0) {
            // The result is true when the bean is null and otherwise !expanded, because 0x200 is
            // always set in this branch when drawInformation is true. With a bean set, expanded
            // gives false and collapsed gives true; with no bean the result is true whatever
            // expanded is.
            contentLayoutState = drawInformation ? ((dirtyFlags & 0x200L) != 0 ? !expanded : false) : true;
            ViewUtils.setViewVisibility(contentLayout, contentLayoutState);
        }

        if ((dirtyFlags & 0x84L) != 0) {
            TextBindingAdapter.setText(bloodTypeText, iInfoBloodType);
            TextBindingAdapter.setText(heightText, iInfoHeight);
            // Each optional section gets its string's isEmpty flag computed above, while the text
            // views get the raw strings.
            ViewUtils.setViewVisibility(addressLayout, isEmpty5);
            ViewUtils.setViewVisibility(allergiesLayout, isEmpty4);
            ViewUtils.setViewVisibility(medicalConditionLayout, isEmpty);
            ViewUtils.setViewVisibility(medicationLayout, isEmpty3);
            ViewUtils.setViewVisibility(remarksLayout, isEmpty2);
            TextBindingAdapter.setText(addressText, iInfoAddress);
            TextBindingAdapter.setText(allergiesText, iInfoAllergies);
            TextBindingAdapter.setText(medicalConditionText, iInfoMedicalcondition);
            TextBindingAdapter.setText(medicationText, iInfoMedication);
            TextBindingAdapter.setText(remarksText, iInfoRemarks);
            TextBindingAdapter.setText(weightText, iInfoWeight);
        }

        if ((dirtyFlags & 0x90L) != 0) {
            ImageBindingAdapter.setImageDrawable(iconImage, contentLayoutAndroidBackg);
            // setContentDescription is only called on SDK level 4 or later, where View first
            // offers it.
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                iconImage.setContentDescription(contentDescription);
            }
        }

        if ((dirtyFlags & 0x82L) != 0) {
            TextBindingAdapter.setText(titleText, Title);
        }

        if ((dirtyFlags & 0x81L) != 0) {
            // detailLayout follows expanded directly, whereas contentLayout above gets the inverse
            // when a bean is set.
            ViewUtils.setViewVisibility(detailLayout, expanded);
        }

        if ((dirtyFlags & 0xc0L) != 0) {
            mHierarchyLayout.setIsParentChildHierarchy(Highlighted);
        }

        if ((dirtyFlags & 0x88L) != 0) {
            BackgroundBindingAdapter.setBackground(mBackgroundLayout, Background);
        }

        if ((dirtyFlags & 0xa0L) != 0) {
            TextBindingAdapter.setText(mSubtitleText, Subtitle);
            // Visibility receives isEmptySubtitle, which stays false for a null subtitle, as with
            // the optional sections.
            ViewUtils.setViewVisibility(mSubtitleText, isEmptySubtitle);
        }
    }
}
