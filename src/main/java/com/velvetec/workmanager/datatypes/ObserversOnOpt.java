/*
 * Three named constants, IO, NETWORK and MAIN, with no members.
 */
package com.velvetec.workmanager.datatypes;

public enum ObserversOnOpt {
    IO,
    NETWORK,
    MAIN
}
