/*
 * Shows the History entries in a list, each row giving the word and its dictionary's direction
 * label. The count and the items are read from History on every call. Row views are reused through
 * a holder kept in each row's tag.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class HistoryAdp extends BaseAdapter {

    private History history;
    private LayoutInflater mInflater;

    public HistoryAdp(Context context, History h) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.history = h;
    }

    @Override
    public int getCount() {
        return history.getSize();
    }

    @Override
    public Object getItem(int position) {
        return history.getWord(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a word is added to the front.
        return position;
    }

    private class HystoryItem {
        TextView text;
        TextView textDir;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HystoryItem holder;

        String text;
        String textDir;
        WordItem item = (WordItem)getItem(position);

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_hystory, null);
            holder = new HystoryItem();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.textDir = (TextView) convertView.findViewById(R.id.text_dir);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (HystoryItem) convertView.getTag();
        }
        // The dictionary is chosen per item, so rows may come from different dictionaries.
        Dictionary dict = ResourseApp.getApp().getDictionary(item);
        String word = item.getWord();
        // A failed lookup is printed and the word keeps its empty value.
        if (TextUtils.isEmpty(word)) {
        	// word not stored in the item, look it up by id
        	try {
        		word = dict.getWord(item.getWordId());
        	}catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        text = dict.filterInput(word);
        // Joins both languages' enter-word-screen forms with a hyphen.
        textDir = dict.getDirection().getFormForEnterWordScreen();
        
        holder.text.setText(text);
        holder.textDir.setText(textDir);

        return convertView;
    }

}
