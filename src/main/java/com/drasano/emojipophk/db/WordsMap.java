package com.drasano.emojipophk.db;

import java.util.HashSet;
import java.util.Set;

/**
 * The words (newline-separated) that belong to a mapping: an emoji image id or a category.
 */
public class WordsMap {
	private String words;
	private String mapping;

	/**
	 * The single characters of all the words.
	 */
	public Set<String> getWordSet() {
		Set<String> set = new HashSet<String>();
		// Duplicates collapse, and newlines are dropped. Each entry is one UTF-16 unit: "ab\nba"
		// gives {a, b}.
		for (String word : words.split("\n")) {
			for (int i = 0; i < word.length(); i++) {
				set.add(word.substring(i, i + 1));
			}
		}
		return set;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getMapping() {
		return mapping;
	}

	public void setMapping(String mapping) {
		this.mapping = mapping;
	}
}
