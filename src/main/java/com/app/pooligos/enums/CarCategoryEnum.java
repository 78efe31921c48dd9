/*
 * Four car categories, two for each provider in CabTypeEnum.
 */
package com.app.pooligos.enums;

public enum CarCategoryEnum {
    UBERGO,
    UBERX,
    OLAMINI,
    OLAMICRO,
}
