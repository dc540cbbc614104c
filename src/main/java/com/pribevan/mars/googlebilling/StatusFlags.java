/*
 * Keeps bit flags in one int. hasFlag is true if any bit of the mask is set, so a multi-bit mask
 * is skipped by addFlag when any of its bits is already present.
 */
package com.pribevan.mars.googlebilling;

public class StatusFlags {
    private int flags = 0;

    public int getFlags() { return flags; }

    public void addFlag(int mask) {
        if(hasFlag(mask)) return;

        flags = flags | mask;
    }

    public void removeFlag(int mask) {
        if(!hasFlag(mask)) return;

        flags = flags & (~mask);
    }

    public boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }
}
