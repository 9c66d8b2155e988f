/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalvovik.andromeda;

public class QuickstartPreferences {
}
