package com.oplus.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor framework's app-switch filter: which activities (type 1) or packages
 * (type 2) an observer is told about.
 */
public class OplusAppSwitchConfig {
    private final Map<Integer, List<String>> configs = new HashMap<>();

    public void addAppConfig(int type, List<String> names) {
        configs.put(type, new ArrayList<>(names));
    }
}
