/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

public interface sldTranslatorListener
{
    boolean translate(sldInfo info, sldTree tree, char[] text, int translationState, int chunksNum);

    boolean getRegistrationData(int dictId, int[] data);

    void saveRegistrationData(int dictId, int[] data);
}
