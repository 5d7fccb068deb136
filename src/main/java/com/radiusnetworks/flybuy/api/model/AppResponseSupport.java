/*
 * Declares an empty public class that holds no state and defines no methods of its own.
 */
package com.radiusnetworks.flybuy.api.model;

public class AppResponseSupport {
}
