package com.paragon.Iservice;

import android.net.Uri;

interface IEvrivoService {
    int getDictId();
    String getText(in Uri textUri, boolean toWeb);
    void translateCache(in Uri textUri);
    int getPairDictId();
    boolean getSound(String mFile, int soundId, int dictId);
    boolean isDictRegistred();
}
