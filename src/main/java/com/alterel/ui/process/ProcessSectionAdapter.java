package com.alterel.ui.process;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections, each an optional header row followed by its rows. Positions
 * run over all sections: with two sections of 2 rows and a header each, position 0 is the first
 * header, 1 and 2 its rows, 3 the second header.
 */
public abstract class ProcessSectionAdapter extends BaseAdapter {
    private static final int TYPE_ROW = 0;
    private static final int TYPE_HEADER = 1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    /** False for a section index outside the sections. */
    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int s = 0; s < numberOfSections(); s++) {
            count += numberOfRows(s) + (hasSectionHeaderView(s) ? 1 : 0);
        }
        return count;
    }

    /** The section of the position, or the last section for a position past the end. */
    public int getSection(int position) {
        int sections = numberOfSections();
        for (int s = 0; s < sections; s++) {
            int size = numberOfRows(s) + (hasSectionHeaderView(s) ? 1 : 0);
            if (position < size) {
                return s;
            }
            position -= size;
        }
        return Math.max(0, sections - 1);
    }

    /** The row of the position inside its section; -1 for a header. */
    public int getRowInSection(int position) {
        int sections = numberOfSections();
        for (int s = 0; s < sections; s++) {
            boolean header = hasSectionHeaderView(s);
            int size = numberOfRows(s) + (header ? 1 : 0);
            if (position < size) {
                return header ? position - 1 : position;
            }
            position -= size;
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getRowInSection(position) == -1 && getCount() > position && position >= 0;
    }

    @Override
    public Object getItem(int position) {
        int row = getRowInSection(position);
        return row < 0 ? null : getRowItem(getSection(position), row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSection(position);
        int row = getRowInSection(position);
        if (row < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getRowView(section, row, convertView, parent);
    }
}
