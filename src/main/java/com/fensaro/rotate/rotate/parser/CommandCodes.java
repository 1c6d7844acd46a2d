/*
 * Maps the two-character code taken from a frame to the numeric id that ConnectionManager uses as
 * an index into its value table and as a message code.
 */
package com.fensaro.rotate.rotate.parser;

public class CommandCodes {
    public static int[] commandOrder={1, 0, 2, 3, 4, 7, 6};

    /**
     * Unknown strings return -1, and a null string makes the switch throw NullPointerException.
     * The numbers do not follow letter order: "ZL" is 8, and "ZH" is 12.
     */
    public static int codeOf(String str) {
        switch (str) {
            case "ZA":
                return 1;
            case "ZB":
                return 2;
            case "ZC":
                return 3;
            case "ZD":
                return 4;
            case "ZE":
                return 5;
            case "ZF":
                return 6;
            case "ZG":
                return 7;
            case "ZH":
                return 12;
            case "ZK":
                return 13;
            case "ZL":
                return 8;
            case "ZM":
                return 14;
            case "ZS":
                return 0;
            case "ZT":
                return 9;
            case "ID":
                return 10;
            case "AS":
                return 11;
        }
        return -1;
    }
}
