/*
 * A Builder takes the id and package name when it is made, its setters fill in the other values
 * and each returns the same builder for chaining, and build copies every value into a card whose
 * fields are final and that offers no getters.
 */
package notification;

/**
 * Stand-in for the system settings' recommendation card: a card another app places in the
 * settings' "recommended" area (id, owner package, texts and their resource keys, the action the
 * card opens, its order and the settings category it belongs to).
 */
public final class NotificationInfo {
    private final String id;
    private final String packageName;
    private final String titleText;
    private final String titleKey;
    private final String summaryText;
    private final String summaryKey;
    private final int notificationId;
    private final String action;
    private final String targetPackage;
    private final String category;

    private NotificationInfo(Builder builder) {
        id = builder.id;
        packageName = builder.packageName;
        titleText = builder.titleText;
        titleKey = builder.titleKey;
        summaryText = builder.summaryText;
        summaryKey = builder.summaryKey;
        notificationId = builder.notificationId;
        action = builder.action;
        targetPackage = builder.targetPackage;
        category = builder.category;
    }

    public static final class Builder {
        private final String id;
        private final String packageName;
        private String titleText;
        private String titleKey;
        private String summaryText;
        private String summaryKey;
        private int notificationId;
        private String action;
        private String targetPackage;
        private String category;

        public Builder(String id, String packageName) {
            this.id = id;
            this.packageName = packageName;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleKey(String titleKey) {
            this.titleKey = titleKey;
            return this;
        }

        public Builder setSummaryText(String summaryText) {
            this.summaryText = summaryText;
            return this;
        }

        public Builder setSummaryKey(String summaryKey) {
            this.summaryKey = summaryKey;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setTargetPackage(String targetPackage) {
            this.targetPackage = targetPackage;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public NotificationInfo build() {
            return new NotificationInfo(this);
        }
    }
}
