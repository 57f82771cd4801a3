/*
 * An empty final class that has no fields or methods.
 */
package com.pz.life.android;

public final class EmptyHolderU {
}
