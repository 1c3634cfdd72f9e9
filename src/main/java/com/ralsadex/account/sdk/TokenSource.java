package com.ralsadex.account.sdk;

/**
 * Where a Token came from.
 */
public enum TokenSource {
    NONE,
    TCL_APPLICATION_WEB,
}
