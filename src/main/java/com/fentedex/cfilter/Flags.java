/*
 * Holds a boolean, false at the start, that getFlag reads while holding the lock of the Flag
 * instance itself.
 */
package com.fentedex.cfilter;

public class Flags
{
    public static class Flag
    {
        private boolean flag = false;
        public boolean getFlag()
        {
            synchronized (this)
            {
                return flag;
            }
        }
    }
}
