/*
 * Builds printer byte sequences: the static methods return a new array on each call, while
 * setBoldFlag ORs 0x8 into this instance's style array, which getBytes returns directly.
 */
package com.velvavio.movil.utilidad;

public class PrinterCommands {
    private byte[] style = { 0x1B, 0x21, 0x00 };

    public static byte[] alignCenter() {
        return new byte[] { 0x1B, 0x61, 1 };
    }
    public static byte[] alignLeft() {
        return new byte[] { 0x1B, 0x61, 0 };
    }
    public byte[] getBytes() {
        return this.style;
    }

    public PrinterCommands setBoldFlag() {
        this.style[2] |= 0x8;
        return this;
    }
}
