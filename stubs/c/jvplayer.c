/* Stand-in of the jvplayer native library (libjvplayer.so): DratelorModule only loads it; the
 * player's work is done by the plain Java stand-in com.dratelor.jvplay.Jni. */
int jvplayer_stub_loaded = 1;
