/*
 * Callback that plays the sound with a given id for a list row's view holder.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

public interface IPlaySound
{
      public void playListSound(ViewHolderList viewHolder, int id);
}
