/*
 * Walks the text cells of the table from the first cell, row by row and left to right, and stops
 * at each word that is neither in the word list nor ignored. It hands that word and its
 * suggestions to the JTextSpeller dialog. The dialog's actions call ignore, ignoreAll, replace and
 * replaceAll, and each of them ends in checkNext, which resumes from the cell and end offset kept
 * in row, column and end. startCheck must run first: it resets that position and the ignored
 * words, and loads the word list, which is read once into a static set shared by all instances.
 */
package com.syvotia.swing;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Checks the spelling of the words in the text cells of a JTable, row by row from the first
 * cell, against a word list: one word a line, read from the file named by the system property
 * "com.syvotia.swing.speller.words" (default /usr/share/dict/words).
 *
 * @see JDataGridSpeller
 */
public class JTableSpeller extends JTextSpeller.AbstractSpeller {
    /**
     * Names the word list file.
     */
    public static final String WORDS_PROPERTY = "com.syvotia.swing.speller.words";
    private static final String DEFAULT_WORDS = "/usr/share/dict/words";

    /**
     * A word is a run of letters, optionally joined by apostrophes to further runs: "don't" is one
     * word, "well-known" gives "well" and "known", and digits are never part of a word.
     */
    private static final Pattern WORD = Pattern.compile("\\p{L}+('\\p{L}+)*");
    /**
     * Suggestions insert and substitute only these letters, so a missing accented letter is never
     * proposed.
     */
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    /**
     * Loaded lazily by getWords and shared by all instances; null until loaded and after a failed
     * read.
     */
    private static Set words;

    /**
     * Words skipped by Ignore All for the current check only, compared case-sensitively;
     * startCheck empties it.
     */
    private Set ignoreSet = new HashSet();
    // the cell and the bounds in its text of the word checked last
    private int row;
    private int column;
    private int start;
    private int end;

    public void startCheck() {
        ignoreSet.clear();
        row = column = start = end = 0;
        // Once loaded, the list is never set back to null, so isWord and suggest can use getWords
        // without a null test after this succeeds.
        if (getWords() == null) {
            // without its word list no word can be checked; the next check reads the file again
            JTextSpeller speller = getTextSpeller();
            JOptionPane.showMessageDialog(speller.isShowing() ? (Component) speller : getTable(),
                    "The word list " + System.getProperty(WORDS_PROPERTY, DEFAULT_WORDS) + " cannot be read.");
            speller.cancel();
            return;
        }
        checkNext();
    }

    /**
     * Leaves the word as it is; checkNext resumes after it because end still marks its end.
     */
    public void ignore() {
        checkNext();
    }

    public void ignoreAll() {
        String errorText = getTextSpeller().getErrorText();
        if (errorText != null) {
            // The exact spelling is stored, so ignoring "Teh" does not ignore "teh".
            ignoreSet.add(errorText);
        }
        checkNext();
    }

    public void replace() {
        JTable table = getTable();
        String errorText = getTextSpeller().getErrorText();
        String replaceText = getTextSpeller().getReplaceText();
        if (table == null || errorText == null || replaceText == null) {
            return;
        }
        String text = getText(table, row, column);
        // The cell may have changed since the word was found, so the word is replaced only if the
        // text still holds it at start..end; the length test keeps substring from throwing when
        // the text has become shorter.
        if (text != null && table.isCellEditable(row, column) && end <= text.length()
                && text.substring(start, end).equals(errorText)) {
            table.setValueAt(text.substring(0, start) + replaceText + text.substring(end), row, column);
            // Moves end past the replacement so the replacement itself is not checked again; e.g.
            // "teh cat" with start 0, end 3 and replacement "then" becomes "then cat" with end 4.
            end = start + replaceText.length();
        }
        checkNext();
    }

    public void replaceAll() {
        JTable table = getTable();
        String errorText = getTextSpeller().getErrorText();
        String replaceText = getTextSpeller().getReplaceText();
        if (table == null || errorText == null || replaceText == null) {
            return;
        }
        // Only whole words equal to the error text are replaced, so "teh" inside "tehran" stays.
        // In the current cell each replacement before start shifts start by the change in length,
        // which newStart collects.
        int newStart = start;
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                String text = getText(table, r, c);
                if (text == null || !table.isCellEditable(r, c)) {
                    continue;
                }
                Matcher m = WORD.matcher(text);
                StringBuffer sb = new StringBuffer();
                boolean changed = false;
                while (m.find()) {
                    if (m.group().equals(errorText)) {
                        m.appendReplacement(sb, Matcher.quoteReplacement(replaceText));
                        changed = true;
                        if (r == row && c == column && m.start() < start) {
                            newStart += replaceText.length() - errorText.length();
                        }
                    }
                }
                if (changed) {
                    m.appendTail(sb);
                    table.setValueAt(sb.toString(), r, c);
                }
            }
        }
        // a read-only current cell keeps its word, so the check goes on after it
        if (table.isCellEditable(row, column)) {
            // Worked: cell "teh teh" at start 4, end 7, replaced by "then". The match at 0 moves
            // newStart to 5, so end becomes 8. The span still has the error's length, so end
            // becomes 5 + 4 = 9, just past the second "then".
            end += newStart - start;
            start = newStart;
            if (end - start == errorText.length()) {
                end = start + replaceText.length();
            }
        }
        checkNext();
    }

    /**
     * Goes on from the end of the last word to the next word not in the word list and shows it
     * with its suggestions; at the end of the table it says the check is complete.
     */
    private void checkNext() {
        JTable table = getTable();
        JTextSpeller speller = getTextSpeller();
        if (table == null) {
            return;
        }
        int rowCount = table.getRowCount();
        int columnCount = table.getColumnCount();
        // The column test keeps getText from asking for the class of a column that does not exist.
        // A word found sets start and end before it is tested, so the next call resumes right
        // after it.
        while (row < rowCount && columnCount > 0) {
            String text = getText(table, row, column);
            // find(end) throws when end exceeds the text, as when a cell got shorter than the kept
            // offset; such a cell is passed over.
            if (text != null && end <= text.length()) {
                Matcher m = WORD.matcher(text);
                while (m.find(end)) {
                    start = m.start();
                    end = m.end();
                    String word = m.group();
                    if (!ignoreSet.contains(word) && !isWord(word)) {
                        selectCell(table, row, column);
                        String[] suggestText = suggest(word);
                        speller.setErrorText(word);
                        speller.setSuggestText(suggestText);
                        // The first suggestion fills the replace field, or the word itself when
                        // there is none.
                        speller.setReplaceText(suggestText.length > 0 ? suggestText[0] : word);
                        return;
                    }
                }
            }
            // Each new cell is scanned from its start.
            start = end = 0;
            if (++column >= columnCount) {
                column = 0;
                row++;
            }
        }
        // At the end of the table the dialog is emptied and closed. row stays past the last row,
        // so a later checkNext finishes at once until startCheck resets it.
        speller.setErrorText(null);
        speller.setSuggestText(null);
        speller.setReplaceText(null);
        Component parent = speller.isShowing() ? (Component) speller : table;
        JOptionPane.showMessageDialog(parent, UIManager.getString("TextSpeller.finishedMessage"));
        speller.cancel();
    }

    private static boolean isWord(String word) {
        Set words = getWords();
        // The lower-case test accepts a capitalised form of a listed word, e.g. "The" for "the",
        // but a listed "Paris" does not accept "paris".
        return words.contains(word) || words.contains(word.toLowerCase());
    }

    /**
     * Returns the listed words one edit (a swap, an added, changed or dropped letter) away, else
     * those two edits away.
     */
    private static String[] suggest(String word) {
        // Edits are built from the lower-case form and capitalised again below when the word
        // starts with a capital; the word has at least one letter, as WORD requires.
        String lower = word.toLowerCase();
        Set edits = edits(lower);
        Set result = new LinkedHashSet();
        for (Iterator i = edits.iterator(); i.hasNext();) {
            String s = (String) i.next();
            if (getWords().contains(s)) {
                result.add(s);
            }
        }
        // Two edits are tried only when no single edit is listed, since they cost far more: for
        // five letters the first round holds up to 4 + 156 + 130 + 5 = 295 strings, and each of
        // those is expanded again.
        if (result.isEmpty()) {
            for (Iterator i = edits.iterator(); i.hasNext();) {
                for (Iterator j = edits((String) i.next()).iterator(); j.hasNext();) {
                    String s = (String) j.next();
                    if (getWords().contains(s)) {
                        result.add(s);
                    }
                }
            }
        }
        String[] suggestText = (String[]) result.toArray(new String[result.size()]);
        if (Character.isUpperCase(word.charAt(0))) {
            for (int i = 0; i < suggestText.length; i++) {
                suggestText[i] = Character.toUpperCase(suggestText[i].charAt(0)) + suggestText[i].substring(1);
            }
        }
        return suggestText;
    }

    /**
     * Builds, in this order, adjacent swaps, insertions, substitutions and deletions; the
     * LinkedHashSet drops repeats and keeps that order, which is the order suggestions are offered
     * in.
     */
    private static Set edits(String word) {
        Set set = new LinkedHashSet();
        int n = word.length();
        for (int i = 0; i < n - 1; i++) {
            set.add(word.substring(0, i) + word.charAt(i + 1) + word.charAt(i) + word.substring(i + 2));
        }
        for (int i = 0; i <= n; i++) {
            for (int j = 0; j < LETTERS.length(); j++) {
                set.add(word.substring(0, i) + LETTERS.charAt(j) + word.substring(i));
            }
        }
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < LETTERS.length(); j++) {
                set.add(word.substring(0, i) + LETTERS.charAt(j) + word.substring(i + 1));
            }
        }
        for (int i = 0; i < n; i++) {
            set.add(word.substring(0, i) + word.substring(i + 1));
        }
        // A substitution with the same letter or a swap of two equal letters gives back the word
        // itself, which is no suggestion.
        set.remove(word);
        return set;
    }

    /**
     * Synchronized so that two first callers do not both read the file into the shared set. Each
     * line, trimmed and read as UTF-8, is one entry.
     */
    private static synchronized Set getWords() {
        if (words == null) {
            words = new HashSet();
            String path = System.getProperty(WORDS_PROPERTY, DEFAULT_WORDS);
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
                try {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        words.add(line.trim());
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed read, even one partway through the file, discards what was read, so the
                // next call tries the whole file again.
                words = null;
            }
        }
        return words;
    }

    /**
     * Returns the text of a cell whose class holds text, else null.
     */
    private String getText(JTable table, int row, int column) {
        // A cell counts as text when its class can hold a String (e.g. String or Object) and its
        // current value is a String.
        Class c = getCellClass(table, row, column);
        if (c == null || !c.isAssignableFrom(String.class)) {
            return null;
        }
        Object value = table.getValueAt(row, column);
        return (value instanceof String) ? (String) value : null;
    }

    private JTable getTable() {
        return (JTable) getTextSpeller().getForComponent();
    }

    /**
     * Returns the class of the value in a cell; only cells that hold text are checked.
     */
    protected Class getCellClass(JTable table, int row, int column) {
        // The default gives every cell of a column that column's class; a subclass can answer per
        // cell.
        return table.getColumnClass(column);
    }

    /**
     * Selects the cell checked and scrolls it into view.
     */
    protected void selectCell(JTable table, int row, int column) {
        table.changeSelection(row, column, false, false);
    }
}
