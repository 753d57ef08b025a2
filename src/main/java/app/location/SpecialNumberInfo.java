/*
 * Holds a special number entry, made up of a name, its numbers, emergency names and numeric
 * resource ids, and can resolve those ids into labels through a ContactStore.
 */
package app.location;

import android.util.Log;

import app.autocall.ContactStore;

public class SpecialNumberInfo {
    private static final String TAG = ("SOSHelperApp" + SpecialNumberInfo.class.getSimpleName());
    public String name;
    public String[] numbers;
    public String[] emergencyNames;
    public String[] resourceIds;

    public String getName() {
        return this.name;
    }

    /**
     * Each id is parsed as an int and looked up through contactStore.getLabel; emergencyNames is
     * replaced only when every id succeeds, so {"12","x"} logs the NumberFormatException and
     * leaves the previous emergencyNames in place. Null or empty ids also leave it unchanged.
     */
    public String[] resolveEmergencyNames(ContactStore contactStore) {
        try {
            if (this.resourceIds != null && this.resourceIds.length > 0) {
                String[] names = new String[this.resourceIds.length];
                for (int i = 0; i < this.resourceIds.length; i++) {
                    names[i] = contactStore.getLabel(Integer.parseInt(this.resourceIds[i]));
                }
                this.emergencyNames = names;
            }
        } catch (Exception e) {
            Log.e(TAG, "setEmergencyName has an error." + e);
        }
        return this.emergencyNames;
    }

    public String[] getNumbers() {
        return this.numbers;
    }

    public String[] getResourceIds() {
        return this.resourceIds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmergencyNames(String[] emergencyNames) {
        this.emergencyNames = emergencyNames;
    }

    public void setNumbers(String[] numbers) {
        this.numbers = numbers;
    }

    public void setResourceIds(String[] resourceIds) {
        this.resourceIds = resourceIds;
    }
}
