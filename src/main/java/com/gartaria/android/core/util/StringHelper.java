package com.gartaria.android.core.util;

/**
 * String utility
 */
public class StringHelper {

    /**
     * Join string with a character.
     * join currently supports only single separator character
     *
     * @param join  Character to put between the arguments
     * @param words Strings to join
     * @return Join string
     */
    public static String join(String join, String[] words) {
        // Each word is followed by the separator, so the builder holds one trailing separator to
        // strip at the end.
        StringBuilder wordList = new StringBuilder();

        for (String word : words) {
            wordList.append(word + join);
        }

        // Removes one char, the trailing separator, so only a one-char separator works. An empty
        // words array gives an empty string.
        return words.length == 0 ? "" : new String(wordList.deleteCharAt(wordList.length() - 1));
    }


    /**
     * Reverse a byte array
     *
     * @param array Array to reverse
     * @return Reversed array
     */
    public static byte[] reverse(byte[] array) {
        if (array == null) {
            return null;
        }
        // Swaps in place from both ends toward the middle; the argument array itself is changed
        // and returned. Example: {1,2,3} becomes {3,2,1} after one swap.
        int i = 0;
        int j = array.length - 1;
        byte tmp;
        while (j > i) {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
        return array;
    }
}
