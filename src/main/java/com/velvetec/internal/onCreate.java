package com.velvetec.internal;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.datatypes.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Merges a worker's inputs into one Data; a later input's key wins over an earlier one's. */
public final class onCreate {

    @NonNull
    public final Data getCode(@NonNull List<Data> inputs) {
        Map<String, Object> merged = new HashMap<>();
        for (Data input : inputs) {
            if (input != null) {
                merged.putAll(input.values);
            }
        }
        return new Data(merged);
    }
}
