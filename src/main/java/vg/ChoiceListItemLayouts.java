package vg;

import com.oplus.sos.R;

/**
 * Layouts of the rows of the vendor's choice-list dialogs (R.layout): sosChoiceListItemMultiple a row with a check box, sosChoiceListItemSingle a row with a radio button.
 */
public final class ChoiceListItemLayouts {
    private ChoiceListItemLayouts() {
    }

    public static final int sosChoiceListItemMultiple = R.layout.sos_choice_list_item_multiple;
    public static final int sosChoiceListItemSingle = R.layout.sos_choice_list_item_single;
}
