/*
 * Abstract list adapter that shows a dictionary's words and can splice one extra morphology row in
 * at the word index held in a MorphoState. Subclasses supply the dictionary, the input field and
 * the sound player. getCount, getItem and getView all account for the inserted row, and adding or
 * removing that row calls notifyDataSetChanged so the list redraws.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TabStopSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;

public abstract class Adp extends BaseAdapter
{
    private LayoutInflater mInflater;
    private MorphoState    morphoItem;

    public Adp(Context context)
    {
        // Caches the LayoutInflater for quicker use
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount()
    {
        // The extra row exists only while a morphology item is held.
        return getDictionary().getNumberOfWords() + (morphoItem != null ? 1 : 0);
    }

    public Object getItem(int position)
    {
        // Positions after the morphology row shift back by one; e.g. with the row at 3, position 3
        // returns the morphology item and position 5 reads dictionary word 4.
        if (hasMorphoItem())
        {
            int index = getMorphoIndex();
            if (position == index)
                return getDictionary().fillMorphologyItem(position, morphoItem);
            else if (position > index)
                position--;
        }
        return getDictionary().fillItem(null, position, false);
    }

    public long getItemId(int pos)
    {
        return pos;
    }

    public View getView(int pos, View convertView, ViewGroup parent)
    {
        ViewHolderList holder;
        // Recycled rows keep their ViewHolderList in the tag, so inflation and view lookup happen
        // only for new rows.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_text_icon, null);
            holder = new ViewHolderList(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolderList) convertView.getTag();
        WordItem item = (WordItem) getItem(pos);
        SpannableString ss = new SpannableString(item.getWord());
        // The tab stop sits at two thirds of the input field's width, so text after a tab starts
        // at the same column on every row.
        TabStopSpan tabSpan = new TabStopSpan.Standard(getInputWindow().getWidth() * 2 / 3);
        ss.setSpan(tabSpan, 0, ss.length(), Spanned.SPAN_PARAGRAPH);
        holder.text.setText(ss);
        holder.soundId = item.getSoundId();
        // A sound id of -1 means the word has no sound, so the play icon is hidden.
        holder.icon.setVisibility(item.getSoundId() == -1 ? View.GONE : View.VISIBLE);
        holder.mWait.setVisibility(View.GONE);
        holder.initListener(getDictionary().getId(), getPlayer());
        holder.morpho.setVisibility(item.getMorpho() != null ? View.VISIBLE : View.GONE);
        holder.listId = pos;
        return convertView;
    }
    public boolean hasMorphoItem()
    {
        return morphoItem != null;
    }
    public int getMorphoIndex()
    {
        return morphoItem != null ? morphoItem.wordIndex : -1;
    }
    public String getMorphoWord()
    {
        return morphoItem != null ? morphoItem.word : null;
    }
    public boolean addMorphoItem(String word)
    {
        try
        {
            MorphoState mi = getDictionary().getMorphoState(word);
            boolean needUpdate = false;
            // The held item changes only when the new state reports that it invalidates the list;
            // a null or non-invalidating state keeps the previous item and returns false.
            if (mi != null && mi.invalidatesList())
            {
                needUpdate = true;
                morphoItem = mi;
            }
            if (needUpdate)
            {
                notifyDataSetChanged();
                return true;
            }
        }
        catch (sldExceptionResource e)
        {
            // Engine errors are printed and reported as false, leaving the list as it was.
            e.printStackTrace();
        }
        catch (sldExceptionInternal e)
        {
            e.printStackTrace();
        }
        return false;
    }
    public void removeMorphoItem()
    {
        if (hasMorphoItem())
        {
            morphoItem = null;
            notifyDataSetChanged();
        }
    }
    protected abstract EditText getInputWindow();
    protected abstract Dictionary getDictionary();
    protected abstract IPlaySound getPlayer();
}
