/*
 * Sits in front of another SpinnerAdapter. Every position above 0 is shifted down by EXTRA before
 * the wrapped adapter is asked for a view, item or id. Position 0 is the placeholder: it has a
 * null item, is disabled, shows the label when the spinner is closed and a bare View in the
 * drop-down. Data-set observers are registered directly on the wrapped adapter, so its change
 * notifications reach the spinner unchanged.
 */
package com.app.pooligos.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Wraps a SpinnerAdapter and puts a placeholder row showing the label at position 0, so the spinner shows the
 * label until the user picks something. Item i of the wrapped adapter sits at position i + 1.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    /**
     * Number of placeholder rows ahead of the wrapped items; every index conversion subtracts it.
     */
    protected static final int EXTRA = 1;
    protected SpinnerAdapter adapter;
    protected Context context;
    protected int nothingSelectedLayout;
    protected String label;
    protected LayoutInflater layoutInflater;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, Context context, String label) {
        this.adapter = spinnerAdapter;
        this.context = context;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.label = label;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder is inflated fresh on each call, and the root of nothingSelectedLayout
        // must be a TextView or the cast fails.
        if (position == 0) {
            TextView txtLabel = (TextView) layoutInflater.inflate(nothingSelectedLayout, parent, false);
            txtLabel.setText(label);
            return txtLabel;
        }
        // Passes null instead of convertView. With a single reported view type, the recycled view
        // could be the placeholder's label, and the wrapped adapter must not try to reuse that.
        return adapter.getView(position - EXTRA, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // A bare View with no content stands in for the placeholder in the open list.
            return new View(context);
        }
        return adapter.getDropDownView(position - EXTRA, null, parent);
    }

    @Override
    public int getCount() {
        // A wrapped adapter with 3 items gives a count of 4.
        return adapter.getCount() + EXTRA;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The placeholder's id is 0 - EXTRA = -1; position 2 returns the id of wrapped item 1.
        return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Reflects only the wrapped adapter, so with no real items this reports empty even though
        // getCount returns 1.
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, which is how the
        // placeholder becomes unselectable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only position 0 is disabled, so the label can be shown but never picked from the list.
        return position != 0;
    }
}
