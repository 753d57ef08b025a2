package com.garberex.appcompat.poplist;

/**
 * Stand-in for the vendor UI library's popup-menu entry: the title of one row.
 */
public class PopupListItem {
    private final String title;

    private PopupListItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PopupListItem build() {
            return new PopupListItem(title);
        }
    }
}
