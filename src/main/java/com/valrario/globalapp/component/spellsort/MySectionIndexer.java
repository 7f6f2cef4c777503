package com.valrario.globalapp.component.spellsort;

import android.widget.SectionIndexer;

/**
 * Index of a list sorted into sections: sections[i] holds counts[i] rows, one section after the
 * other. A section with no rows, or one outside the array, has no position (-1).
 */
public class MySectionIndexer implements SectionIndexer {

    private final String[] mSections;
    private final int[] mCounts;
    private final int[] mPositions;
    private final int mCount;

    public MySectionIndexer(String[] sections, int[] counts) {
        mSections = sections;
        mCounts = counts;
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            mPositions[i] = position;
            position += counts[i];
        }
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /**
     * The first row of the section, or -1 when it has none.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mSections.length || mCounts[section] == 0) {
            return -1;
        }
        return mPositions[section];
    }

    /**
     * The section the row belongs to, or -1 for a row outside the list.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        for (int i = mPositions.length - 1; i >= 0; i--) {
            if (mCounts[i] > 0 && mPositions[i] <= position) {
                return i;
            }
        }
        return -1;
    }
}
