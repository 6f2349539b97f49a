/*
 * Declares an empty final class with no members.
 */
package com.mitetra.sdk.core.own.af;

public final class AppsFlyerUtils {
}
