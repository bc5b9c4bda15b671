package com.velsator.library;

import net.davidashen.text.Hyphenator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a word at its hyphenation points with TeX patterns: Russian for words with Cyrillic
 * letters, English otherwise. The patterns are the libhyphen dictionaries hyph_ru_RU.dic and
 * hyph_en_US.dic shipped beside this class.
 */
public final class WordSplitter {
    /**
     * Created lazily under the class lock; both dictionaries are loaded then.
     */
    private static WordSplitter instance;
    /**
     * load returns null on any failure, and split then returns the whole word as a single part.
     */
    private final Hyphenator russian = load("hyph_ru_RU.dic");
    private final Hyphenator english = load("hyph_en_US.dic");

    public static synchronized WordSplitter getInstance() {
        if (instance == null) instance = new WordSplitter();
        return instance;
    }

    /**
     * The parts in order; they join to the word again and there is always at least one.
     */
    public synchronized List split(String word) {
        List parts = new ArrayList();
        boolean cyrillic = false;
        // A single Cyrillic char is enough to choose the Russian patterns.
        for (int i = 0; i < word.length() && !cyrillic; i++)
            cyrillic = Character.UnicodeBlock.of(word.charAt(i)) == Character.UnicodeBlock.CYRILLIC;
        Hyphenator h = cyrillic ? russian : english;
        String marked = h == null ? word : h.hyphenate(word, 2, 2);
        int start = 0;
        // Chars the hyphenator inserted (soft hyphens, zero-width spaces) mark the breaks.
        for (int i = 0, j = 0; j < marked.length(); j++) {
            if (i < word.length() && marked.charAt(j) == word.charAt(i)) i++;
            else if (i > start) {
                parts.add(word.substring(start, i));
                start = i;
            }
        }
        // An empty word yields a single empty part.
        if (start < word.length() || parts.isEmpty()) parts.add(word.substring(start));
        return parts;
    }

    /**
     * The first line names the charset; upper-case lines are options; the patterns end at a "}"
     * line (the Russian file has TeX exceptions after it, which are left out).
     */
    private static Hyphenator load(String name) {
        // The name is resolved relative to this class's package; a missing file fails inside the
        // try and gives null.
        try (InputStream in = WordSplitter.class.getResourceAsStream(name)) {
            // Read as ISO-8859-1, which keeps the bytes, then each line is decoded in the named charset.
            BufferedReader probe = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
            // The first line holds the charset name used to decode every following line.
            String charset = probe.readLine().trim();
            StringBuilder tex = new StringBuilder("\\patterns{\n");
            for (String line; (line = probe.readLine()) != null; ) {
                line = new String(line.getBytes("ISO-8859-1"), charset).trim();
                if (line.startsWith("}")) break;
                // Blank lines and lines starting with an upper-case letter are skipped; the rest
                // become TeX patterns.
                if (line.length() > 0 && !Character.isUpperCase(line.charAt(0))) tex.append(line).append('\n');
            }
            Hyphenator h = new Hyphenator();
            h.loadTable(new StringReader(tex.append("}\n").toString()));
            return h;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
