/*
 * Groups an open engine, its bundle and the optional sound and morphology bases, and builds from
 * the engine one Dictionary plus its paired dictionary when there is one. Each dictionary is
 * indexed both by id and by the string form of its direction, so callers can look it up by id, by
 * engine or by direction. close releases the sound cores, bundle, engine and morphology when the
 * bundle is no longer needed.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import com.evrivo.engine.sldBundle;
import com.evrivo.engine.sldDecoder;
import com.evrivo.engine.sldExceptionResource;

import java.util.HashMap;

public class Bundle
{
    private sldDecoder engine;
    private sldBundle bundle;
    private Sound sound;
    private Morphology morpho;

    /**
     * Both maps hold the same one or two Dictionary objects under different keys.
     */
    private HashMap<Integer, Dictionary> dictionaries;
    private HashMap<String, Dictionary> directions;

    public Bundle(sldDecoder engine, sldBundle bundle, Sound sound, Morphology morpho)
    {
        this.engine = engine;
        this.bundle = bundle;
        this.sound = sound;
        this.morpho = morpho;

        dictionaries = new HashMap<Integer, Dictionary>();
        directions = new HashMap<String, Dictionary>();
        // The sound and morphology bases are passed only when those components exist; otherwise
        // the dictionary receives null.
        Dictionary dict = new Dictionary(engine,
                                         sound != null ? sound.getSoundBase() : null,
                                         morpho != null ? morpho.getMorphoBase() : null);
        dictionaries.put(dict.getId(), dict);
        directions.put(dict.getDirection().toString(), dict);
        dict = dict.getPair();
        if (dict != null)
        {
            dictionaries.put(dict.getId(), dict);
            directions.put(dict.getDirection().toString(), dict);
        }
    }

    public Dictionary getDefault()
    {
        // Looks up the dictionary whose id the engine currently reports.
        return get(engine.getInfo().getDictID());
    }
    public Dictionary get(int id)
    {
        return dictionaries.get(id);
    }
    public Dictionary get(sldDecoder engine)
    {
        return dictionaries.get(engine.getInfo().getDictID());
    }
    public Dictionary get(Direction dir)
    {
        // A null direction falls back to the default dictionary; a direction not in the map
        // returns null.
        return dir == null ? getDefault() : directions.get(dir.toString());
    }
    public sldDecoder getEngine()
    {
        return engine;
    }
    public sldBundle getBundle()
    {
        return bundle;
    }
    public Sound getSound()
    {
        return sound;
    }
    public Morphology getMorpho()
    {
        return morpho;
    }
    public void close()
    {
        if (sound != null)
        {
            // Locking on the sound object keeps the cache clearing and both core closes together
            // with respect to other code synchronised on that object.
            synchronized (sound)
            {
                sound.clearSoundCache();
                if (sound.getSoundBase().getSoundCore() != null)
                    try
                    {
                        sound.getSoundBase().getSoundCore().close();
                    }
                    catch (sldExceptionResource e)
                    {
                        // Each close failure is only printed, so the bundle, engine and morphology
                        // are still closed afterwards.
                        e.printStackTrace();
                    }
                if (sound.getSoundBase().getPair().getSoundCore() != null)
                    try
                    {
                        sound.getSoundBase().getPair().getSoundCore().close();
                    }
                    catch (sldExceptionResource e)
                    {
                        e.printStackTrace();
                    }
            }
        }
        if (bundle != null)
        {
            try
            {
                bundle.close();
            }
            catch (sldExceptionResource e)
            {
                e.printStackTrace();
            }
        }
        if (engine != null)
        {
            try
            {
                engine.close();
            }
            catch (sldExceptionResource e)
            {
                e.printStackTrace();
            }
        }
        if (morpho != null)
        {
            morpho.close();
        }
    }
    public boolean hasPair()
    {
        return getDefault().hasPair();
    }
}
