/*
 * States that a merger assigns to whole orders and to their nodes.
 */
package com.teldavo.wmpowl.biz.merger;

public enum OrderLogStatus {
    NEW,
    NORMAL,
    ERROR,
    SUCCESS;
}
