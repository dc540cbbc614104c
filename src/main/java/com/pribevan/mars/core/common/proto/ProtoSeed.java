package com.pribevan.mars.core.common.proto;

import com.pribevan.mars.core.common.random.LcgRandom;

public class ProtoSeed
{
    // The first of the three numbers of the protocol string "i,666-i,3".
    public static int generate()
    {
        return LcgRandom.nextInRange(0, 666);
    }
}
