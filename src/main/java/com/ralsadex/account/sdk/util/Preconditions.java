/*
 * Static argument guards that throw NullPointerException for null values and
 * IllegalArgumentException for empty or disallowed ones. Each message quotes
 * errorMessageArgumentName. The collection checks build on one another, and checkNotNullNotEmpty
 * chains the null-element pass before the emptiness test.
 */
package com.ralsadex.account.sdk.util;

import android.text.TextUtils;

import java.util.Collection;

public final class Preconditions {

    public static void checkNotNull(Object object, String errorMessageArgumentName) {
        if (object == null) {
            throw new NullPointerException("Argument '" + errorMessageArgumentName + "' cannot be null");
        }
    }

    /**
     * The collection itself is not null-checked here; checkNotNullNotEmpty provides the named null
     * check first.
     */
    public static void checkNotEmpty(Collection collection, String errorMessageArgumentName) {
        if (collection.isEmpty()) {
            throw new IllegalArgumentException("Container '" + errorMessageArgumentName + "' cannot be empty");
        }
    }

    public static void checkNoNullElements(Collection collection, String errorMessageArgumentName) {
        checkNotNull(collection, errorMessageArgumentName);
        for (Object o : collection) {
            if (o == null) {
                throw new NullPointerException("Container '" + errorMessageArgumentName + "' cannot contain null values");
            }
        }
    }

    public static void checkNoNullOrEmptyStrings(Collection collection, String errorMessageArgumentName) {
        checkNotNull(collection, errorMessageArgumentName);
        // The cast is unchecked, so a non-String element raises ClassCastException when the loop
        // reaches it. A null element gives NullPointerException, and "" gives
        // IllegalArgumentException.
        for (String s : (Collection<String>) collection) {
            if (s == null) {
                throw new NullPointerException("Container '" + errorMessageArgumentName + "' cannot contain null values");
            }
            if (s.length() == 0) {
                throw new IllegalArgumentException("Container '" + errorMessageArgumentName + "' cannot contain empty values");
            }
        }
    }

    /**
     * The order matters: a null collection fails with the named NullPointerException before
     * isEmpty could be called on it, and an empty collection passes the element loop and then
     * fails as empty.
     */
    public static void checkNotNullNotEmpty(Collection collection, String errorMessageArgumentName) {
        checkNoNullElements(collection, errorMessageArgumentName);
        checkNotEmpty(collection, errorMessageArgumentName);
    }

    public static void checkStringNotEmpty(String string, String errorMessageArgumentName) {
        // TextUtils.isEmpty is true for both null and "", so either one gives
        // IllegalArgumentException.
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Argument '" + errorMessageArgumentName + "' cannot be null or empty");
        }
    }

    public static void checkOneOf(Object object, String errorMessageArgumentName, Object... oneOf) {
        for (Object oneOfItem : oneOf) {
            // A null entry in oneOf matches only a null object; other entries compare with equals.
            // For example, checkOneOf(null, "x", "a", null) returns, while checkOneOf(null, "x",
            // "a") throws, and an empty oneOf always throws.
            if (oneOfItem == null) {
                if (object == null) { return; }
            } else if (oneOfItem.equals(object)) {
                return;
            }
        }
        throw new IllegalArgumentException("Argument '" + errorMessageArgumentName + "' was not one of the allowed values");
    }
}
