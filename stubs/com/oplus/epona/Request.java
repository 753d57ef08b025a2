package com.oplus.epona;

import android.os.Bundle;

/**
 * Stand-in for the vendor IPC library's request: the component and action to call, with a bundle
 * of arguments.
 */
public final class Request {
    private final String componentName;
    private final String actionName;
    private final Bundle bundle;

    private Request(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        bundle = builder.bundle;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public static final class Builder {
        private String componentName;
        private String actionName;
        private final Bundle bundle = new Bundle();

        public Builder setComponentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
