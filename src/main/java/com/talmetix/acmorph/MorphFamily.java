/*
 * Lists a fixed set of six families, each carrying the chapter key that refers to it.
 */
package com.talmetix.acmorph;

public enum MorphFamily {
    FORLORN_HOLLOWS("forlorn_hollows"),
    CANDY_CAVITY("candy_cavity"),
    MAGNETIC_CAVES("magnetic_caves"),
    TOXIC_CAVES("toxic_caves"),
    PRIMORDIAL_CAVES("primordial_caves"),
    ABYSSAL_CHASM("abyssal_chasm");

    /**
     * Holds the lowercase form of the constant's name, set once in the constructor.
     */
    public final String bookChapter;

    MorphFamily(String bookChapter) {
        this.bookChapter = bookChapter;
    }
}
