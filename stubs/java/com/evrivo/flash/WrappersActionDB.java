/* Stand-in for the flash-cards app's store (com.evrivo.flash.WrappersActionDB). That app is another program, not
   present here: this store reads the SQLite file flash_cards.db in the context's database folder (on a phone the
   flash-cards app fills it). Its table cards has the columns _id (the card's number), text (the expression),
   dict_id, word_id, state ('new', 'hard' or 'learnt') and due (the day the card is next due, yyyy-MM-dd).
   With no file the store holds no cards. */
package com.evrivo.flash;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class WrappersActionDB
{
    private static final String NEW = "new";
    private static final String HARD = "hard";
    private static SQLiteDatabase db;

    private WrappersActionDB()
    {
    }

    public static void createInstance(Context context)
    {
        if (db != null)
            db.close();
        File file = context.getDatabasePath("flash_cards.db");
        db = file.exists() ? SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY) : null;
    }

    public static int getCountFact()
    {
        return db == null ? 0 : (int) DatabaseUtils.queryNumEntries(db, "cards");
    }

    public static int getCountForRandomNewCardToDay(int dictId1, int dictId2)
    {
        return count(NEW, true, dictId1, dictId2);
    }

    public static int getCountForRandomHardCardToDay(int dictId1, int dictId2)
    {
        return count(HARD, true, dictId1, dictId2);
    }

    public static int getCountForRandonNewCardTotal(int dictId1, int dictId2)
    {
        return count(NEW, false, dictId1, dictId2);
    }

    public static int getCountForRandomHardCardTotal(int dictId1, int dictId2)
    {
        return count(HARD, false, dictId1, dictId2);
    }

    public static CardFact getRandomNewCardToDay(int dictId1, int dictId2)
    {
        return pick(NEW, true, dictId1, dictId2);
    }

    public static CardFact getRandomHardCardToDay(int dictId1, int dictId2)
    {
        return pick(HARD, true, dictId1, dictId2);
    }

    public static CardFact getRandomNewCard(int dictId1, int dictId2)
    {
        return pick(NEW, false, dictId1, dictId2);
    }

    public static CardFact getRandomHardCard(int dictId1, int dictId2)
    {
        return pick(HARD, false, dictId1, dictId2);
    }

    /** The cards in the state, of either dictionary, due today or earlier when toDay is set. */
    private static String where(boolean toDay)
    {
        return " FROM cards WHERE state = ? AND dict_id IN (?, ?)" + (toDay ? " AND due <= ?" : "");
    }

    private static String[] args(String state, boolean toDay, int dictId1, int dictId2)
    {
        String id1 = String.valueOf(dictId1), id2 = String.valueOf(dictId2);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return toDay ? new String[] {state, id1, id2, today} : new String[] {state, id1, id2};
    }

    private static int count(String state, boolean toDay, int dictId1, int dictId2)
    {
        if (db == null)
            return 0;
        return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(*)" + where(toDay), args(state, toDay, dictId1, dictId2));
    }

    /** A random matching card; its definition points at the entry as dict:/dictId?id=wordId. */
    private static CardFact pick(String state, boolean toDay, int dictId1, int dictId2)
    {
        if (db == null)
            return null;
        Cursor c = db.rawQuery("SELECT _id, text, dict_id, word_id" + where(toDay) + " ORDER BY RANDOM() LIMIT 1",
                args(state, toDay, dictId1, dictId2));
        try
        {
            if (!c.moveToFirst())
                return null;
            Uri entry = Uri.parse("dict:/" + c.getInt(2) + "?id=" + c.getInt(3));
            return new CardFact(new CardFact.EntryItem(c.getString(1)), new CardFact.EntryItem(entry, null), c.getInt(0));
        } finally
        {
            c.close();
        }
    }
}
