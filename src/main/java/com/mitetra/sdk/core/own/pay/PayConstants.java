/*
 * Declares the package of a final class that has no members.
 */
package com.mitetra.sdk.core.own.pay;

public final class PayConstants {
}
