/* Stand-in for the morphology library's native loader: System.load, so a missing library throws UnsatisfiedLinkError. */
package com.evrivo.morphology.jni;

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
