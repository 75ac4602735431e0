/*
 * Writes each log message as its own line on standard output.
 */
package com.teldavo.wmpowl.utils;

public class LogManager {

    public static void log(String message){
        System.out.println(message);
    }
}
