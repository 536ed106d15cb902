package com.paragon.Iservice;

oneway interface IRemoteServiceCallback {
    void onTranslateFinish(String text, boolean isFinish);
}
