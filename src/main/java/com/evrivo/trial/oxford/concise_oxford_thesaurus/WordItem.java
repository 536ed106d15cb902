/*
 * A dictionary word entry shared between lookup, history and the translation view. It carries the
 * word, its ids, its sound, its filter state and an optional morphological match. Once an item is
 * sealed, every setter except setSealed and setLabelTag throws IllegalArgumentException. Equality
 * and hashing use only dictId, filterState, id, word and wordId.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import java.io.Serializable;

public class WordItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
    private String word;
    private int id = -1;
    private int wordId = -1;
    private int dictId;
    private int soundId = -1;
    private int filterState;
    /**
     * Being transient, morpho and sealed are not serialized, so a deserialized item has no
     * morphology and is unsealed.
     */
    private transient MorphoState morpho;
    private transient boolean sealed;
	private boolean additionalInfo = false;
	private String labelTag = null;    
    
    private boolean merged;
    
	public WordItem() {
	}
	
	/**
	 * sealed is not copied, so the copy is never sealed; it gets its own MorphoState.
	 */
	public WordItem(WordItem item) {
		word = item.word;
		id = item.id;
		wordId = item.wordId;
		morpho = item.morpho == null ? null : new MorphoState(item.morpho);
		filterState = item.filterState;
		dictId = item.dictId;
		additionalInfo = item.additionalInfo;
		merged = item.merged;
		soundId = item.soundId;
		labelTag = item.labelTag;
	}
	
	public void setLabelTag(String labelTag) { this.labelTag = labelTag;}
	public String getLabelTag() { return labelTag; }
	public boolean hasLabel() { return labelTag != null; }
	public boolean hasMorpho() {
		return morpho != null;
	}

	public boolean isMorphoOnly() {
		// True for an inexact morphological match that has no translation index.
		return morpho == null ? false : !morpho.exactMatch && morpho.translateIndex == -1;
	}

	public boolean hasMorphoTranslation() {
		return morpho == null ? false : morpho.translateIndex != -1;
	}

	/**
	 * Returns id of composition that contains sound. If WordItem has word,
	 * that isn't present in dictionary, morphological sound id will be chosen.
	 * @return -1 if there is no sound.
	 */
	public int getSoundIdForArticle() {
		// No morpho, or an exact match, gives this item's soundId; an inexact match with a
		// translation gives the morphological sound; a morphology-only match gives -1.
		if (isMorphoOnly()) {
			return -1;
		} else if (morpho != null && !morpho.exactMatch) { 
			if (!morpho.exactMatch && hasMorphoTranslation()) {
				return morpho.soundId;
			} else { 
				return -1;
			}
		} else {
			return soundId;
		}
	}

	@Override
	public int hashCode() {
		// Covers the same five fields as equals, so labelTag, soundId, morpho, merged and
		// additionalInfo do not affect map or set lookups.
		final int prime = 31;
		int result = 1;
		result = prime * result + dictId;
		result = prime * result + filterState;
		result = prime * result + id;
		result = prime * result + ((word == null) ? 0 : word.hashCode());
		result = prime * result + wordId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WordItem other = (WordItem) obj;
		if (dictId != other.dictId)
			return false;
		if (filterState != other.filterState)
			return false;
		if (id != other.id)
			return false;
		if (word == null) {
			if (other.word != null)
				return false;
		}
		else if (!word.equals(other.word))
			return false;
		if (wordId != other.wordId)
			return false;
		return true;
	}

	private void checkSeal() {
		if (sealed)
			throw new IllegalArgumentException();
	}
	
	public void setWord(String  word) {
		checkSeal();
		this.word = word;
	}

	public String getWord() {
		return word;
	}

    public void setId(int id) {
    	checkSeal();
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setWordId(int wordId) {
    	checkSeal();
        this.wordId = wordId;
    }

    public int getWordId() {
        return wordId;
    }
    
    public void setSoundId(int soundId) {
    	checkSeal();
    	this.soundId = soundId;
    }
    
    public int getSoundId() {
    	return soundId;
    }

    public void setMorpho(MorphoState morpho) {
    	checkSeal();
        this.morpho = morpho;
    }

    public MorphoState getMorpho() {
        return morpho;
    }

    public void setFilterState(int filterState) {
    	checkSeal();
        this.filterState = filterState;
    }

    public int getFilterState() {
        return filterState;
    }

    public void setDictId(int dictId) {
    	checkSeal();
    	this.dictId = dictId;
    }

    public int getDictId() {
        return dictId;
    }
    
    public void setSealed(boolean sealed) {
        // No seal check here, so an item can be unsealed again.
        this.sealed = sealed;
    }
    
    public boolean isSealed() {
        return this.sealed;
    }
    
	public void setAdditionalInfo(boolean additionalInfo) {
		checkSeal();
		this.additionalInfo = additionalInfo;
	}

	public boolean isAdditionalInfo() {
		return additionalInfo;
	}

	public boolean isMerged()
	{
		return merged;
	}

	public void setMerged(boolean merged)
	{
		checkSeal();
		this.merged = merged;
	}
}
