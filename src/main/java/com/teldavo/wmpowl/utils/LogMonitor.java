/*
 * Declares an empty class with no fields or methods.
 */
package com.teldavo.wmpowl.utils;

public class LogMonitor {

}
