/*
 * Platform codes 0 to 3 that equal their ordinals, so NwltPlatformInfoData can decode an int with
 * values().
 */
package com.vellafen.utils;

@SuppressWarnings("unused")
enum eNuPlatform {

    eNuPlatform_Unknown(0),
    eNuPlatform_iPhone(1),
    eNuPlatform_Android(2),
    eNuPlatform_iPad(3),
    ;

    private int value;
    private eNuPlatform(int val) {
        this.value = val;
    }
    public int getValue() {
        return value;
    }
}
