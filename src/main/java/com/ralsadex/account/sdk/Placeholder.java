/*
 * Empty package-private class with no fields or methods.
 */
package com.ralsadex.account.sdk;

class Placeholder {
}
