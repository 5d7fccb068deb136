/*
 * Defines an empty public class with no fields or methods beyond the implicit default constructor.
 */
package com.radiusnetworks.flybuy.sdk.data.location;

public class CircularRegionSupport {
}
