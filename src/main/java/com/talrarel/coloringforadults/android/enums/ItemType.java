/*
 * Three item kinds, each tied to a fixed int code: LOAD is 10, ITEM is 11 and AD is 12.
 */
package com.talrarel.coloringforadults.android.enums;

public enum ItemType {
    LOAD(10), ITEM(11), AD(12);

    private final int typeCode;

    ItemType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
