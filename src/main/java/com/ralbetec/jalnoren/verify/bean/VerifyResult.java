/*
 * Carries one image puzzle from the repository to the screen and lives on between puzzles. Because
 * it persists, firstIndex and secondIndex can remember the last pair of groups. Both start at -1,
 * meaning no pair has been chosen yet.
 */
package com.ralbetec.jalnoren.verify.bean;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

/** The image puzzle: hint, icons and how many of them are targets. Reused between puzzles. */
public class VerifyResult {

    private List<VerifyItem> items = new ArrayList<>();
    private SpannableString hint;
    /**
     * Number of target items; ImageVerifyActivity ends the puzzle when this many have been tapped.
     */
    private int total;
    private int firstIndex = -1;
    private int secondIndex = -1;

    /** Clears the puzzle but keeps the last pair of groups, so the next pair differs. */
    public void reset() {
        // A new list rather than clear, so a list handed out earlier by getItems keeps its items.
        items = new ArrayList<>();
        hint = null;
        total = 0;
    }

    public List<VerifyItem> getItems() {
        return items;
    }

    public void setItems(List<VerifyItem> items) {
        this.items = items;
    }

    public SpannableString getHint() {
        return hint;
    }

    public void setHint(SpannableString hint) {
        this.hint = hint;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public int getSecondIndex() {
        return secondIndex;
    }

    public void setSecondIndex(int secondIndex) {
        this.secondIndex = secondIndex;
    }
}
