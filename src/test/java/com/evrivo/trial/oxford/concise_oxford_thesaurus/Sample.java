package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;

import com.evrivo.device.Packer;

import org.robolectric.Robolectric;

/**
 * The packed sample bases installed in internal storage, as a phone that has downloaded them.
 */
final class Sample {
    private Sample() {
    }

    /**
     * Packs the bases into internal storage and sets storage type 2 for the dictionary, sound and
     * morphology, with the keyboard prompt off, as after a download.
     */
    static void install(Context ctx) {
        Packer.pack(ctx.getFilesDir());
        Start.getPreferences(ctx).edit().putInt("StorageBase", 2).putInt("StorageSound", 2)
                .putInt("StorageMorph", 2).putBoolean("ShowLoadKeyboard", false).commit();
    }

    /**
     * Installs before setup, so Start finds the bases and does not start LoadBase.
     */
    static Start start(Context ctx) {
        install(ctx);
        return Robolectric.buildActivity(Start.class).setup().get();
    }

    /** The article on screen. */
    static String html() {
        return ClientState.translation.getHtmlResult().toString();
    }
}
