/*
 * The two cab providers handled: UBER and OLA.
 */
package com.app.pooligos.enums;

public enum CabTypeEnum {
    UBER,
    OLA
}
