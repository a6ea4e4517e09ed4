/*
 * Declares an empty public class with no fields or methods.
 */
package com.prinono.netcam.contant;

public class OS {
}
