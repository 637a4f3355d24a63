/*
 * Serializable value holding a score, a word and a category, all set only by the constructor; the
 * score has no getter and appears only in toString, under the short key s.
 */
package com.altavel.adsdk.entity;

import java.io.Serializable;

public class WordsEntity implements Serializable {
    int score;
    String word;
    String category;

    public WordsEntity(int score, String word, String category) {
        this.score = score;
        this.word = word;
        this.category = category;
    }

    public String getWord() {
        return word;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "WordsEntity{" +
                "s=" + score +
                ", w='" + word + '\'' +
                ", c='" + category + '\'' +
                '}';
    }
}
