package com.velvetec.workmanager.datatypes;

/** What enqueueing named work does when unfinished work of that name exists. */
public enum ExistingWorkPolicy {
    /** The existing work stays and the new work is dropped. */
    KEEP
}
