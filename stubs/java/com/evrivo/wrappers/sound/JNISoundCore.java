/* Stand-in for the native build of the sound library: the same work as JavaSoundCore. */
package com.evrivo.wrappers.sound;

public class JNISoundCore extends JavaSoundCore
{
}
