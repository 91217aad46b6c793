/*
 * Stand-in for the native game engine libaicefarmint.so, which can't be had here.
 * IcefarmInt's static block loads it with System.loadLibrary("aicefarmint"); the Java side
 * declares no native method, so the library only has to exist and load. The build compiles
 * this file with gcc into target/native, which the tests put on java.library.path.
 */
