/* Stand-in for the flash-cards app's store (com.evrivo.flash.WrappersActionDB). That app is another program, not
   present here: this store holds no cards. */
package com.evrivo.flash;

import android.content.Context;

public final class WrappersActionDB
{
    private WrappersActionDB()
    {
    }

    public static void createInstance(Context context)
    {
    }

    public static int getCountFact()
    {
        return 0;
    }

    public static int getCountForRandomNewCardToDay(int dictId1, int dictId2)
    {
        return 0;
    }

    public static int getCountForRandomHardCardToDay(int dictId1, int dictId2)
    {
        return 0;
    }

    public static int getCountForRandonNewCardTotal(int dictId1, int dictId2)
    {
        return 0;
    }

    public static int getCountForRandomHardCardTotal(int dictId1, int dictId2)
    {
        return 0;
    }

    public static CardFact getRandomNewCardToDay(int dictId1, int dictId2)
    {
        return null;
    }

    public static CardFact getRandomHardCardToDay(int dictId1, int dictId2)
    {
        return null;
    }

    public static CardFact getRandomNewCard(int dictId1, int dictId2)
    {
        return null;
    }

    public static CardFact getRandomHardCard(int dictId1, int dictId2)
    {
        return null;
    }
}
