/*
 * States of a ride member: PANDING, RUNNING and COMPLETED.
 */
package com.app.pooligos.enums;

public enum RideMemberStatusEnum {

    PANDING,
    RUNNING,
    COMPLETED
}
