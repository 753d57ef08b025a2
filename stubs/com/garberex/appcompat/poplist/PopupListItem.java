package com.garberex.appcompat.poplist;

/**
 * Stand-in for the vendor UI library's popup-menu entry: the title of one row, what a screen
 * reader says for it, and whether it is the checked row.
 */
public class PopupListItem {
    private final String title;
    private final String titleContentDescription;
    private boolean checked;

    private PopupListItem(String title, String titleContentDescription) {
        this.title = title;
        this.titleContentDescription = titleContentDescription;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleContentDescription() {
        return titleContentDescription;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public static class Builder {
        private String title;
        private String titleContentDescription;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleContentDescription(String description) {
            this.titleContentDescription = description;
            return this;
        }

        /** Clears what was set, so one builder can make several items. */
        public Builder reset() {
            title = null;
            titleContentDescription = null;
            return this;
        }

        public PopupListItem build() {
            return new PopupListItem(title, titleContentDescription);
        }
    }
}
