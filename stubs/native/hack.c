/* Stand-in for the native library "hack" that HighriseActivity loads: an empty shared object. */
