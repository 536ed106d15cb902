/*
 * Declares a progress tracker over chunks of work: start, finish and query completion, and read or
 * set the chunks-per-second rate, its weight and the chunks left.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

public interface ITranslationProgress {
    void start();
    double getChunksPerSecond();
    void setChunksPerSecond(double cps);
    long getChunksPerSecondWeight();
    void setChunksPerSecondWeight(long weight);
    int getChunksToGo();
    void setChunksToGo(int chunksLeft);
    boolean analize();
    void finish();
    boolean isFinished();
}
