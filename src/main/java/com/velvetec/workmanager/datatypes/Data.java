package com.velvetec.workmanager.datatypes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Key-value data handed into a worker and out of it. */
public final class Data {
    public static final Data EMPTY = new Data(new HashMap<String, Object>());

    public final Map<String, Object> values;

    public Data(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }
}
