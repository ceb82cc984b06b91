/*
 * Declares an empty public class with no fields or methods.
 */
package com.selrelia.android.tty.view;

public class Quadrant{};
