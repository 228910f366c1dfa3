/*
 * Generates pseudo-random ints with a Lehmer generator (multiplier 16807, modulus 2^31−1), using
 * Schrage's split to avoid overflow and keeping its state in the shared static seed.
 */
package com.htc.lucy.pen;

class LehmerRandom
{
    static long seed = 1L;
    
    public static int nextRandom()
    {
        long k1 = seed / 127773L;
        long temp = 16807L * (seed % 127773L) - k1 * 2836L;
        if (temp <= 0)
        {
            temp += 2147483647L;
        }
        seed = temp;
        temp = seed % 2147483648L;
        return (int)temp / 3;
    }
}
