/*
 * Keeps recently looked-up WordItems newest first in a synchronized list, moving a repeated word
 * to the front and trimming to historyCapacity when that is positive. Each change made through
 * addWord or clear is reported to one optional listener. The whole list is saved to and loaded
 * from SharedPreferences as a Base64-encoded serialized object.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.SharedPreferences;

import net.iharder.Base64;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class History implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private List<WordItem> words = Collections.synchronizedList(new ArrayList<WordItem>());
    /**
     * Transient, so it is not serialized; a deserialized History has no listener until one is set
     * again.
     */
    private transient ChangeListener listener;
    /**
     * The value 0, left by the no-arg constructor, means no size limit.
     */
    private int historyCapacity;

    public History(int historyCapacity){
        this.historyCapacity = historyCapacity;
    }

    public History(){
        // Do nothing
    }

    public void setChangeListener(ChangeListener l) {
        listener = l;
    }

    public ChangeListener removeChangeListener() {
        ChangeListener l = listener;
        if (listener != null)
            listener = null;
        return l;
    }

    public int getSize() {
        synchronized (words) {
            return words.size();
        }
    }

    public List<WordItem> getWords() {
        synchronized (words) {
            // A read-only view backed by the live list, so it also shows later changes.
            return Collections.unmodifiableList(words);
        }
    }

    public void clear() {
        synchronized (words) {
            words.clear();
        }
        notifyHistoryChanged();
    }

    private void notifyHistoryChanged() {
        if (listener != null)
            listener.onHistoryChange(getWords());
    }

    public void toXml(SharedPreferences pref) throws IOException {
        synchronized (words) {
            SharedPreferences.Editor ed = pref.edit();
            ed.putString("History", Base64.encodeObject((Serializable)words));
            ed.commit();
        }
    }

    public void fromXml(SharedPreferences pref) throws IOException {
        synchronized (words) {
            // Loads only into an empty list, so a second call does not duplicate entries.
            if (words.size() <= 0) {
                String hisoryXml = pref.getString("History", null);
                if (hisoryXml != null) {
                    try {
                        @SuppressWarnings("unchecked")
                        List<WordItem> hystory = (List<WordItem>) Base64.decodeToObject(hisoryXml);
                        if (hystory != null)
                            words.addAll(hystory);
                    } catch (ClassNotFoundException ex) {
                        throw new IOException(ex.getMessage());
                    }
                }
            }
        }
    }

    public void prepareHistory(int indexHistory) {
        synchronized (words) {
            int historySize = words.size();

            // Removes the newest entries from the front. With 5 entries and indexHistory 3, the 2
            // oldest remain; an index above the size empties the list.
            int removeSize = Math.min(indexHistory, historySize);

            for (int i = 0; i < removeSize; i++) {
                words.remove(0);
            }
        }
    }

    public void addWord(WordItem itemAdd) {
        synchronized (words) {
            // Removing an equal entry first moves a repeated word to the front instead of listing
            // it twice.
            words.remove(itemAdd);
            // A sealed copy is stored, so the caller's item stays unchanged.
            WordItem item = new WordItem(itemAdd);
            item.setSealed(true);
            words.add(0, item);

            if (historyCapacity > 0 && words.size() > historyCapacity) {
                // With capacity 20 and 21 entries, index 20, the oldest, is dropped.
                words.subList(historyCapacity, words.size()).clear();
            }
            notifyHistoryChanged();
        }
    }

    public WordItem getWord(int position) {
        synchronized (words) {
            return words.get(position);
        }
    }

    public WordItem getFirstWord() {
        synchronized (words) {
            // Walks from the end, where the oldest entries are, and returns the oldest entry that
            // is not additional info, or null if there is none.
            for (int i = words.size() - 1; i >= 0; i--) {
                WordItem word = words.get(i);
                if (!word.isAdditionalInfo()) {
                    return word;
                }
            }
            return null;
        }
    }
    
    /**
     * Callback for history changes
     *
     */
    public interface ChangeListener {

        /* Notify about changes */     
        void onHistoryChange(List<WordItem> history);

    }
}
