/*
 * Serializable type that declares no fields or methods of its own.
 */
package com.teldavo.wmpowl.common.entity;

import java.io.Serializable;

public class UnsualOrder implements Serializable {

    private static final long serialVersionUID = 2080241222855773941L;
}
