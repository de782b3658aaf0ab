package com.d.yof.sph.Utils;

/**
 * The encoded resource names and texts of the rating dialog, and their decoder, are not part of
 * this source: the fields hold no names and getString decodes nothing, so the rating dialog finds
 * none of its resources.
 */
public class ByteUtil2 {
    public static final byte[] views95 = {};
    public static final byte[] views96 = {};
    public static final byte[] views97 = {};
    public static final byte[] views98 = {};
    public static final byte[] views99 = {};
    public static final byte[] views100 = {};
    public static final byte[] views101 = {};
    public static final byte[] views102 = {};
    public static final byte[] views103 = {};
    public static final byte[] views104 = {};
    public static final byte[] views105 = {};
    public static final byte[] views106 = {};
    public static final byte[] views107 = {};

    /**
     * Every input gives the same empty string; the argument is never read.
     */
    public static String getString(byte[] encoded) {
        return "";
    }
}
