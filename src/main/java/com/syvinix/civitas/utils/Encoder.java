/*
 * Marker interface with no methods, implemented by HexEncoder in this package.
 */
package com.syvinix.civitas.utils;

interface Encoder {
}
