/*
 * Tracks a deadline in wall-clock milliseconds: start sets it, and remainingMillis and isFinished
 * check it lazily, flipping finished once the deadline has passed.
 */
package com.pribevan.mars.core.common.utils;

public class CountdownTimer
{
    private boolean finished = true;
    private long endTimeMillis = 0L;

    public float remainingMillis()
    {
        if (!finished)
        {
            float millis = endTimeMillis - System.currentTimeMillis();
            if (millis > 0)
            {
                return millis;
            } else
            {
                finished = true;
            }
        }
        return 0;
    }

    public CountdownTimer start(float millis)
    {
        finished = false;
        // The float is truncated, so start(1500.9f) sets a deadline 1500 ms ahead; since
        // currentTimeMillis follows the wall clock, a clock change shifts the remaining time.
        endTimeMillis = System.currentTimeMillis() + (long) millis;
        return this;
    }

    public boolean isFinished()
    {
        if (finished == false)
        {
            remainingMillis();
        }
        return finished;
    }
}
