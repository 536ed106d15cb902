/* Stand-in for the sound library's native loader: System.load, so a missing library throws UnsatisfiedLinkError. */
package com.evrivo.sound.jni;

public final class Native
{
    private Native()
    {
    }

    public static void load(String path)
    {
        System.load(path);
    }
}
