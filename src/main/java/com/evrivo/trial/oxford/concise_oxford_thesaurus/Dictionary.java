/*
 * Wraps a dictionary engine with optional sound and morphology back ends and turns engine lookups
 * into WordItem objects for the rest of the app. Search text and engine headwords both pass
 * through filterWord, which runs the engine's string-manager split, before getWordByText or any
 * comparison. The item builders combine an engine index, a sound id and morphology state into one
 * item. When the engine implements IDictionary2 it holds a mutable filter state shared by every
 * caller of that engine; fillItemImpl and countArticles change it to look up a word and then put
 * the earlier state back. Pair, fuzzy and pattern views are new Dictionary objects over another
 * engine: fuzzy and pattern views reuse this object's sound and morphology, and pair views take
 * their pairs.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import com.evrivo.engine.FuzzyFilter;
import com.evrivo.engine.IBrandDictionary;
import com.evrivo.engine.IDictionary;
import com.evrivo.engine.IDictionary2;
import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.IFilteredDictionary;
import com.evrivo.engine.IMultimediaDictionary;
import com.evrivo.engine.IPairDictionary;
import com.evrivo.engine.RegexFilter;
import com.evrivo.engine.TopFuzzyFilter;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldStr;
import com.evrivo.wrappers.sound.ISoundCore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class Dictionary implements IDictionaryLookup
{
    /**
     * Every lookup goes through this engine; optional abilities are found with instanceof checks
     * on it.
     */
    IDictionary engine;
    /**
     * May be null; every sound method checks for null and isActive before use.
     */
    Sound.SoundBase sound;
    /**
     * May be null; getMorphoState and getMorphoInfo return null when it is missing or inactive.
     */
    Morphology.MorphoBase morpho;
    int id;

    public Dictionary(IDictionary pEngine, Sound.SoundBase pSound, Morphology.MorphoBase pMorpho)
    {
        this.engine = pEngine;
        this.sound = pSound;
        this.morpho = pMorpho;
        // The id is read once here, so the constructor needs a non-null engine with info.
        this.id = pEngine.getInfo().getDictID();
    }

    // получение парного словаря
    protected IPairDictionary getPair(IDictionary pEngine)
    {
        // Null means the engine has no pair; getPair and hasPair both rely on this.
        return pEngine instanceof IPairDictionary ? ((IPairDictionary)pEngine).getPair() : null;
    }

    public Dictionary getPair()
    {
        IPairDictionary lPairEngine = getPair(engine);
        // A new wrapper is built on each call; sound and morphology switch to their own pairs, and
        // a missing one stays null.
        return lPairEngine == null ? null
            : new Dictionary(
                    lPairEngine,
                    sound != null ? sound.getPair() : null,
                    morpho != null ? morpho.getPair() : null
            );
    }

    public boolean hasPair()
    {
        return getPair(engine) != null;
    }

    public int getId()
    {
        return id;
    }

    public Direction getDirection()
    {
        return new Direction(engine.getInfo().getLanguageCode(), engine.getInfo().getPairLanguageCode());
    }

    // инициализация данных из морфологии
    WordItem fillMorphologyItem(int pId, MorphoState pMorphoState)
    {
        WordItem lWordItem = new WordItem();
        lWordItem.setId(pId);
        lWordItem.setWord(pMorphoState.word);
        // An exact match points at the word itself; otherwise the item points at the entry
        // morphology chose to translate.
        lWordItem.setWordId(pMorphoState.exactMatch ? pMorphoState.wordIndex : pMorphoState.translateIndex);
        fillEngineState(engine, lWordItem);
        lWordItem.setMorpho(new MorphoState(pMorphoState));
        try
		{
			lWordItem.setSoundId(getSoundId(lWordItem.getWord()));
	        // The morphology's sound is the item's own sound on an exact match; otherwise it is
	        // the sound of the first form flagged for translation, and only when translateIndex is
	        // set.
	        if(pMorphoState.exactMatch)
	            lWordItem.getMorpho().soundId = lWordItem.getSoundId();
	        else if(pMorphoState.translateIndex != -1)
	            for(int i = 0; i < pMorphoState.forms.length; i++)
	                if(pMorphoState.forms[i].translate)
	                {
	                    lWordItem.getMorpho().soundId = getSoundId(pMorphoState.forms[i].word);
	                    break;
	                }
            
		} catch (IOException e)
		{
			// A sound failure is only printed, and the item is still returned.
			e.printStackTrace();
		}

        return lWordItem;
    }

    // обновление фильтра
    protected boolean updateFilterState(IDictionary pEngine, String pWord)
    {
        boolean lUpdated;
        if(pEngine instanceof IDictionary2)
        {
            int len = pWord.length();
            // The array is one longer than the word, and Java zero-fills it, so the last slot ends
            // the word with 0 for the engine.
            char[] lBuf = new char[len+1];
            pWord.getChars(0, len, lBuf, 0);
            lUpdated = ((IDictionary2)pEngine).doFilter(lBuf);
        }
        else
            lUpdated = false;
        // Engines without filtering always report that nothing changed.
        return lUpdated;
    }

    // обновление фильтра
    protected boolean updateFilterState(IDictionary pEngine, char[] pWord)
    {
        return pEngine instanceof IDictionary2 ? ((IDictionary2)pEngine).doFilter(pWord) : false;
    }

    // получение слова
    protected String getWordByIndex(IDictionary pEngine, int pId, int pTransType) throws sldExceptionResource, sldExceptionInternal {
        char[] lWordBuf = pEngine.getWordCharsByIndex(pId, pTransType);
        // The engine buffer may be longer than the word, so it is cut at the length sldStr.strWLen
        // reports.
        return new String(lWordBuf, 0, sldStr.strWLen(lWordBuf));
    }

    /**
     * Builds an item from a word, from an index, or from both. With a word and pId -1, it points
     * the filter at the word and resolves the position and exact id; any failure puts the old
     * filter state back and returns null. Without a word, the text is read from the engine at the
     * given index. Null is also returned when no text can be found. Sound and, optionally,
     * morphology are added after that.
     */
    protected WordItem fillItemImpl(String pWord, int pId, boolean pWithMorpho)
    {
        WordItem lWordItem = new WordItem();
        lWordItem.setId(pId);
        lWordItem.setWordId(pId);
        fillEngineState(engine, lWordItem);
        boolean lUpdateFilterState = false;
        // Kept so the engine can go back to this state after the word's own filter is used.
        int lOldFilterState = lWordItem.getFilterState();

        if( pWord != null ) {
            lWordItem.setWord(pWord);
    		if(pId == -1)
    		{	    			
    			try
    			{
    				// The filter is set before the lookups, so both indexes are found under the
    				// filter for this word.
    				lUpdateFilterState = updateFilterState(engine, pWord);
    				lWordItem.setId(getWordIndex(pWord));
    				lWordItem.setWordId(getWordExactId(pWord));
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    				setFilterState(lOldFilterState);
    				return null;
    			}
    		}
        }
        // Only reached with a real index and no text, for example fillItem(null, 125, false),
        // which reads entry 125 with type 0.
        if(lWordItem.getWord() == null && lWordItem.getWordId() != -1)
		{
			try
			{
				lWordItem.setWord(getWordByIndex(engine, lWordItem.getId(), 0));
			} catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
        if(lWordItem.getWord() == null)
            lWordItem = null;
        else
        {
            try
            {
                lWordItem.setSoundId(getSoundId(lWordItem.getWord()));
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            if(pWithMorpho)
            {
                try
                {
                    lWordItem.setMorpho(getMorphoState(lWordItem.getWord()));

                    // With no exact entry, the item falls back to the headword that morphology
                    // chose to translate.
                    if(lWordItem.getWordId() == -1 && lWordItem.getMorpho() != null)
                    {
                        lWordItem.setWordId(lWordItem.getMorpho().translateIndex);
                        if(lWordItem.getMorpho().soundId == -1)
                        {
                            try
                            {
                                // If morphology brought no sound, the sound of the headword at the
                                // chosen index is used.
                                lWordItem.getMorpho().soundId = getSoundId(getWordByIndex(engine, lWordItem.getWordId(), 0));
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (sldExceptionResource e)
                {
                    e.printStackTrace();
                } catch (sldExceptionInternal e)
                {
                    e.printStackTrace();
                }
            }

            // The item keeps the filter state its indexes belong to, and the engine goes back to
            // the earlier state so other callers are not affected.
            if(lUpdateFilterState)
            {
                IDictionary2 lDict = (IDictionary2)engine;
                lWordItem.setFilterState(lDict.getFilterState());
                lDict.setFilterState(lOldFilterState);
            }
        }
        return lWordItem;
    }

    // инициализация Item
    public WordItem fillItem(String pWord, int pId, boolean pWithMorpho)
    {
        return fillItemImpl(pWord, pId, pWithMorpho);
    }

    // инициализация Item
    public WordItem fillItem2(String pWord, int pId, boolean pWithMorpho)
    {
        WordItem item = fillItemImpl(pWord, pId, pWithMorpho);

        // The pair is tried when nothing was built, or when the item has neither an exact entry
        // nor morphology. The pair gets pId -1 so it resolves the word by itself, and its result
        // is used only if it found one of the two. With pWord null both sides give null.
        if((item == null || item.getWordId() == -1 && item.getMorpho() == null) && hasPair())
        {
            // если мы ничего не нашли, то попробуем поискать в паре
            WordItem pair = getPair().fillItemImpl(pWord, -1, pWithMorpho);
            if(pair != null && (pair.getWordId() != -1 || pair.getMorpho() != null))
                return pair;
        }
        return item;
    }

    // инициализация Item'а для инфо
    WordItem fillInfoItem(int pId)
    {
        WordItem lRet = new WordItem();
        CharSequence lText = null;
        try
		{
			// Engines without brand info, or a failed read, leave the text null.
			lText = getInfoName(pId);
		} catch (sldExceptionResource e)
		{
			e.printStackTrace();
		}
        lRet.setWord(lText == null ? null : lText.toString());
        // The word id here holds the info index, not a headword index; setAdditionalInfo marks it
        // as such.
        lRet.setWordId(pId);
        lRet.setAdditionalInfo(true);
        fillEngineState(engine, lRet);
        return lRet;
    }

    // инициализация состояния
    protected void fillEngineState(IDictionary pEngine, WordItem pItem)
    {
        // Saves the filter state that was active when the item was built, so
        // setFilterState(WordItem) can bring it back later.
        pItem.setDictId(pEngine.getInfo().getDictID());
        if(pEngine instanceof IDictionary2)
            pItem.setFilterState(((IDictionary2)pEngine).getFilterState());
    }

    // проверка точного совпадения
    @Override
    public boolean isExactMatch(String pWord)
    {
        return getWordExactId(pWord) != -1;
    }

    // получение из движка
    @Override //IDictionaryLookup
    public int getWordIndex(String pWord) throws sldExceptionResource, sldExceptionInternal
    {
        // The text is split the same way headwords are, so the engine compares like with like.
        char dest[] = filterWord(pWord.toCharArray());
        return engine.getWordByText(dest);
    }

    // compare for filtered dictionaries
    protected int strWCMP(IDictionary pEngine, char s1[], char s2[])
    {
        // Filtered engines compare by their own rules; other engines use the string manager.
        if(pEngine instanceof IDictionary2)
            return ((IDictionary2)pEngine).strWCMP(s1, s2);
        else
            return pEngine.getStringManager().strWCMP(s1, s2);
    }

    // поиск совпадения
    protected int wordFindCorrect(char pWord[])
    {
        // Finds the closest entry, then checks it against the word with the engine's loose
        // comparison. Within the run of entries that compare equal that way, it moves forward to
        // the first one that also matches by sldStr.strWCmp. Example: entries 10 and 11 both equal
        // "apple" loosely, and only 11 matches exactly, so 11 is returned. With no exact match the
        // first entry of the run, 10, is returned. A loose mismatch or an engine error gives -1.
        try
        {
            char dest[] = filterWord(pWord);
            int retval = engine.getWordByText(dest);
            char wdest[] = getWordChars(retval);

            int i = strWCMP(engine, wdest, dest);
            if (i == 0) {
                int indx0 = retval;
                boolean isFull = false;
                do  {
                    i = sldStr.strWCmp(wdest, dest);
                    if (i == 0) {
                        isFull = true;
                        break;
                    }
                    retval ++;
                    // Stops at the end of the word list, keeping any earlier result.
                    if (retval >= getNumberOfWords()) break;
                    wdest = getWordChars(retval);
                } while (strWCMP(engine, wdest, dest) == 0);
                if (!isFull)
                    retval = indx0;
                return retval;
            }
        } catch (sldException e) {
            e.printStackTrace();
        }
        return -1;
    }

    // Получение индекс для особой полной формы
    @Override //IDictionaryLookup
    public int getWordExactId(String pWord)
    {
        // The extra zero-filled slot ends the word for the engine.
        char dest[] = new char[pWord.length()+1];
        pWord.getChars(0, pWord.length(), dest, 0);
        return wordFindCorrect(dest);
    }

    // получение буфера слова
    protected char[] getWordChars(int pIndex) throws sldExceptionResource, sldExceptionInternal
    {
        char[] lBuf = engine.getWordCharsByIndex(pIndex, 0);
        // Headwords are split like the search text, so the comparisons in wordFindCorrect line up.
        return filterWord(lBuf);
    }

    // получение слова
    public String getWord(int pId) throws sldExceptionResource, sldExceptionInternal
    {
        return getWordByIndex(engine, pId, 0);
    }

    // приведение ввода
    @Override //IDictionaryLookup
    public String filterInput(String pWord)
    {
        // Null, empty and one-character input is returned as it is, without a split.
        if(pWord == null || pWord.length() < 2)
            return pWord;
        char[] lBuf = filterWord(pWord.toCharArray());
        return new String(lBuf, 0, sldStr.strWLen(lBuf));
    }

    // разбивка слова
    protected char[] filterWord(char[] pWordBuf)
    {
        char[] lWordDataBuf = pWordBuf;
        boolean lExcludeLastChar = engine instanceof IDictionary2 ? ((IDictionary2)engine).hasSearchIndex() : false;
        // A split runs when the buffer is not empty and either the engine has a search index or
        // the buffer lacks a trailing 0. Example: "cat".toCharArray() ends in 't', so it is split
        // into a new buffer of 4 slots. An already-ended buffer on an engine without a search
        // index comes back as the same array.
        if(pWordBuf != null && pWordBuf.length > 0 && (lExcludeLastChar || pWordBuf[pWordBuf.length-1] != 0))
        {
            lWordDataBuf = new char[pWordBuf.length+1];
            engine.getStringManager().split(pWordBuf, lWordDataBuf, null);
        }
        return lWordDataBuf;
    }

    // получение индекса звука
    @Override //IDictionaryLookup
    public int getSoundId(String pWord) throws IOException
    {
        ISoundCore lCore;
        // Gives -1 when sound is missing, inactive or has no core; otherwise the core searches the
        // filtered word.
        return sound == null || !sound.isActive() || (lCore = sound.getSoundCore()) == null ? -1
                : lCore.findWord(filterInput(pWord));
    }

    // получение морфоинфы
    @Override //IDictionaryLookup
    public MorphoState getMorphoState(String pWord) throws sldExceptionResource, sldExceptionInternal
    {
        // This object is passed in so morphology can call back into the lookup methods.
        return morpho == null || !morpho.isActive() ? null : morpho.getMorphoInfo(filterInput(pWord), this);
    }

    // получение количества слов
    public int getNumberOfWords()
    {
        return engine.getInfo().getNumberOfWords();
    }

    // получение заголовка
    public String getTitle(int pLanguage)
    {
        return engine.getInfo().getText(pLanguage, 2);
    }

    // количество инфо
    public int getNumberOfInfo()
    {
        // Engines without brand info report no info entries.
        return engine instanceof IBrandDictionary ? ((IBrandDictionary)engine).getNumberOfInfo() : 0;
    }

    public void setFilterState(WordItem pItem)
    {
        // Brings back the filter state saved in the item; does nothing on unfiltered engines.
        if(engine instanceof IDictionary2)
            ((IDictionary2)engine).setFilterState(pItem.getFilterState());
    }

    public void setFilterState(int pState)
    {
        if(engine instanceof IDictionary2)
            ((IDictionary2)engine).setFilterState(pState);
    }

    // установка фильтра
    public boolean setFilterState(String pWord)
    {
        return updateFilterState(engine, pWord);
    }

    public int getFilterState()
    {
        // Unfiltered engines report state 0.
        return engine instanceof IDictionary2 ? ((IDictionary2)engine).getFilterState() : 0;
    }

    // получение названия инфо
    public CharSequence getInfoName(int pId) throws sldExceptionResource
    {
        return engine instanceof IBrandDictionary ? ((IBrandDictionary)engine).getInfoName(pId) : null;
    }

    public int getLanguage() {
        return engine.getInfo().getLanguageCode();
    }

    public void prepareSound(final int lSoundId)
    {
        // Does nothing for id -1 or inactive sound. Otherwise the sound is written on a new
        // thread, so the caller does not wait, gets no result, and sees errors only in the log.
        if(-1 != lSoundId && sound != null && sound.isActive())
        {
            new Thread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
		            try
		            {
		                sound.writeSound(lSoundId);
		            }
		            catch (Exception e)
		            {
		                e.printStackTrace();
		            }
	            }
	        }
	        ).start();
        }
    }

    public FileDescriptor getSoundFile(final int lSoundId) throws Exception
    {
        // Unlike prepareSound, this writes on the caller's thread and returns the descriptor; it
        // gives null for id -1 or when there is no active sound.
        return -1 != lSoundId && sound != null && sound.isActive() ? sound.writeSound(lSoundId) : null;
    }

    public boolean writeSoundFile(int pSoundId, File pFile)
    {
        // Gives false only when writing throws; with id -1 or no active sound nothing is written
        // and true is returned.
        if(-1 != pSoundId && sound != null && sound.isActive())
            try
            {
                sound.writeWord(pSoundId, pFile);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        return true;
    }

    public boolean isSoundCached(int pSoundId)
    {
        return -1 != pSoundId && sound != null && sound.isActive() ? sound.isCached(pSoundId) : false;
    }

    public String translateWord(int pWordId) throws sldExceptionResource, sldExceptionInternal
    {
        // Reads the same index as getWord, but with type 1 instead of 0.
        return getWordByIndex(engine, pWordId, 1);
    }

    public IDictionaryInfo getInfo()
    {
        return engine.getInfo();
    }

    public IDictionaryInfo getSoundInfo()
    {
        return sound != null && sound.isActive() && sound.getSoundCore() != null ? sound.getSoundCore().getInfo() : null;
    }

    public IDictionaryInfo getMorphoInfo()
    {
        // Null when morphology is missing or inactive.
        return morpho != null && morpho.isActive() ? morpho.getMorhoData().getInfo() : null;
    }

    public void getInfoText(int pInfoId) throws sldExceptionResource
    {
        if(engine instanceof IBrandDictionary)
            ((IBrandDictionary)engine).getInfoText(pInfoId);
    }

    public int getInfoCount()
    {
        return getNumberOfInfo();
    }

    // find number of articles for given word
    public int countArticles(WordItem item)
    {
    	// Counts the item's own entry plus the entries right after it whose text equals the
    	// headword exactly. Example: wordId 40, entries 41 and 42 equal, 43 differs, so the count
    	// is 3. A null item or word id -1 gives 0.
    	int numberofarticles = 0;
    	if ((item == null) || (item.getWordId() == -1))
    		 return 0;
    		
		// task : find all articles with such headword
    	numberofarticles = 1;
    	String lWord = item.getWord();
        char[] lBuf = new char[lWord.length()+1];
        lWord.getChars(0, lWord.length(), lBuf, 0);
        
        boolean isFilteredDictionary = engine instanceof IDictionary2;
        if(isFilteredDictionary)
        {
            ((IDictionary2)engine).saveFilterState();
            updateFilterState(engine, lBuf);
        }
    	
    	int maxSize = this.getInfo().getNumberOfWords();
    	int currentIndex = item.getWordId()+1;
    	while(true)
        {
    		if(currentIndex >= maxSize)
    			break;
    		// compare current word in the dictionary with headword; stop on error
    		int res = 1;
    		try {
    			res = sldStr.strWCmp(lBuf, engine.getWordCharsByIndex(currentIndex, 0));
    		} catch (sldExceptionResource e) {
    			e.printStackTrace();
    		} catch (sldExceptionInternal e) {
    			e.printStackTrace();
    		}
    		if(res != 0)
    			break;
    		numberofarticles++;
    		currentIndex++;
        }
    	
        if(isFilteredDictionary)
            ((IDictionary2)engine).restoreFilterState();
        
        return numberofarticles;
    }
    
    public int getInfoId(String pString)
    {
        if(pString == null || pString.length() == 0)
            return -1;
        // Engines without brand info give 0 here, so getInfoName's null result is never
        // dereferenced in the loop.
        int num = getInfoCount();
        char dest1[] = new char[pString.length()+1];
        // dest2 is sized from the input, so at most the input's length of each name is copied
        // before its 0 end.
        char dest2[] = new char[pString.length()+1];
        pString.getChars(0, pString.length(), dest1, 0);
        String lInfoName;
        for(int i = 0; i < num; i++)
        {
            try
            {
                lInfoName = getInfoName(i).toString();
            } catch (sldExceptionResource e)
            {
                e.printStackTrace();
                // A name that cannot be read ends the search with -1.
                return -1;
            }
            int len = Math.min(lInfoName.length(), dest2.length-1);
            lInfoName.getChars(0, len, dest2, 0);
            dest2[len] = 0;
            if(strWCMP(engine, dest1, dest2) == 0)
                return i;
        }
        return -1;
    }

    // получение словаря, Fuzzy фильтр
    public Dictionary getFuzzyFilter(String pKey, int pDistRatio, int pMaxCount) throws sldExceptionResource, sldExceptionInternal
    {
        IDictionary lFuzzy;
        // A count of zero or less uses the unbounded fuzzy filter; a positive count uses the top-N
        // filter.
        if(pMaxCount <= 0)
            lFuzzy = new FuzzyFilter(engine, pKey.toCharArray(), pDistRatio);
        else
            lFuzzy = new TopFuzzyFilter(engine, pKey.toCharArray(), pDistRatio, pMaxCount);
        return new Dictionary(
                lFuzzy,
                sound,
                morpho
        );
    }

    // получение словаря, Regex фильтр
    public Dictionary getPatternFilter(String pPattern) throws sldExceptionResource, sldExceptionInternal
    {
        // The pattern "*" returns this object unchanged; any other pattern wraps the engine in a
        // regex filter.
        return pPattern.equals("*") ? this : new Dictionary(
                new RegexFilter(engine, pPattern.toCharArray()),
                sound,
                morpho
        );
    }

    public InputStream getResourceInputStream(String pType, int pId)
    {
        // Gives null for non-multimedia engines or when the resource read fails.
        if(engine instanceof IMultimediaDictionary)
            try
            {
                return ((IMultimediaDictionary)engine).getResourceInputStream(pType, pId);
            }
            catch (sldExceptionResource e)
            {
                e.printStackTrace();
            }

        return null;
    }

    private IResourceProvider images;
    public IResourceProvider getImageProvider()
    {
        if(engine instanceof IMultimediaDictionary)
        {
            // Built once on the first call for multimedia engines; for other engines it stays
            // null.
            if(images == null)
            {
                images = new ImageProvider();
            }
        }
        return images;
    }

    public String getDirectionName(int lang)
    {
        String name = engine.getInfo().getText(lang, 5);
        if(name == null)
            name = getDirection().getFullForm();
        return name;
    }

    private class ImageProvider implements IResourceProvider
    {
        // имя ресурса: 4 символа типа и шестнадцатеричный индекс
        @Override
        public InputStream getResourceAsStream(String pResName)
        {
            if(engine instanceof IMultimediaDictionary)
                try
                {
                    // Example: "abcd00ff" asks for type "abcd" and index 255. A suffix that is not
                    // hex throws NumberFormatException to the caller, because only
                    // sldExceptionResource is caught.
                    return ((IMultimediaDictionary)engine).getResourceInputStream(pResName.substring(0, 4), Integer.parseInt(pResName.substring(4), 16));
                }
                catch (sldExceptionResource e)
                {
                    e.printStackTrace();
                }

            return null;
        }

        @Override
        public String getMimeType()
        {
            return "image/jpg";
        }

        @Override
        public boolean isThreadSafe()
        {
            return false;
        }
    }

    public int getOriginalWordId(int pId)
    {
        // Filtered views map their own index back to the underlying engine's index; other engines
        // return it unchanged.
        return engine instanceof IFilteredDictionary ? ((IFilteredDictionary)engine).getOriginalWordId(pId) : pId;
    }
    
}
