/*
 * Lazily creates one shared instance holding an ICU transliterator that turns Han characters into
 * Latin letters, folds accents to ASCII and lowercases the result; toPinyin then strips the
 * spaces.
 */
package com.alsania.view;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（不带声调，小写），非汉字原样保留；用于按首字母给列表分组。
 */
public class PinyinConverter {
    private static PinyinConverter instance;

    private final Transliterator transliterator;

    private PinyinConverter() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
    }

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    public String toPinyin(String chinese) {
        if (chinese == null) {
            return "";
        }
        // A null input gives an empty string. All spaces are removed, including any that were in
        // the input.
        return transliterator.transliterate(chinese).replace(" ", "");
    }
}
