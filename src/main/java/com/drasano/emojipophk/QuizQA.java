/*
 * Builds the character tiles for one quiz: the answer's characters plus filler ("rubbish")
 * characters, shuffled together. The language code picks methods by reflection: a public
 * <code>Prepare method if present, otherwise latinPrepare, plus a <code>Rubbish generator for
 * random filler letters. The latin path pads the tiles to 14 or 21 with generated letters. The tw,
 * hk, cn and jp path draws fillers from word maps for the quiz images and category, falls back to
 * a fixed character list, and reshuffles until no two answer characters sit side by side. The
 * getters run prepare lazily once and return the lists it stored.
 */
package com.drasano.emojipophk;

import android.content.Context;

import com.drasano.emojipophk.db.Quiz;
import com.drasano.emojipophk.db.WordsMap;
import com.drasano.emojipophk.db.WordsMapHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class QuizQA {
	
	/**
	 * Joined with "Prepare" and "Rubbish" to find methods by name; for example "fr" finds
	 * frRubbish but no frPrepare.
	 */
	private String langCode;
	private Quiz quiz;
	
	/**
	 * answerSet is for membership tests, while answerArray keeps every character in order,
	 * duplicates included.
	 */
	private HashSet<String> answerSet;
	private ArrayList<String> answerArray;
	
	private Context context;
	
	/**
	 * Set after the first prepare so the getters never rebuild or re-shuffle the lists.
	 */
	private Boolean prepared = false;
	
	private String normalizedAnswer;
	private Method rubbish;
	
	/**
	 * answerList holds answer and filler characters shuffled together; rubbishList holds only the
	 * fillers.
	 */
	private ArrayList<String> rubbishList;
	private ArrayList<String> answerList;
	
	public QuizQA(String langCode, Quiz quiz, Context context) {
		this.langCode = langCode;
		this.quiz = quiz;
		this.context = context;
		
		answerSet = new HashSet<String>();
		answerArray = new ArrayList<String>();

		try {
			// getMethod finds only public methods, so the generators must stay public; if none
			// matches, rubbish stays null and latinPrepare's invoke throws, falling back to
			// enRubbish.
			rubbish = QuizQA.class.getMethod(this.langCode + "Rubbish");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Seven tiles per line and at most three lines gives the 21-tile maximum.
	 */
	private static int kAnswersPerLine = 7;
	private static int kMaxAnswersAvailable = 21;
	private int answerLength;
		
	public ArrayList<String> getRubbishList() {
		
		if (!prepared) {
			prepare();
		}
		
		return rubbishList;
	}
	
	public ArrayList<String> getAnswerList() {
		
		if (!prepared) {
			prepare();
		}
		
		return answerList;
	}
	
	public String getNormalizedAnswer() {
		
		if (!prepared) {
			prepare();
		}
		
		return normalizedAnswer;
	}
	
	private void prepare() {
		
		// Spaces are dropped so a multi-word answer becomes one run of tiles.
		normalizedAnswer = quiz.getAnswer().replaceAll(" ", "");
		answerLength = normalizedAnswer.length();
		
		for(int i=0; i<answerLength; i++) {
			String ans = normalizedAnswer.substring(i, i+1);
			answerSet.add(ans);
			answerArray.add(ans);
		}
		
		Method doPrepare;
		
		// use the language specific preparation if there is one
		try {
			// Only the public tw, hk, cn and jp methods match; every other code throws
			// NoSuchMethodException and uses latinPrepare.
			doPrepare = QuizQA.class.getMethod(langCode + "Prepare");
			try {
				doPrepare.invoke(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			latinPrepare();
		}
		
		prepared = true;
	}
	
	private void latinPrepare() {
		int answerCount = normalizedAnswer.length();
		// Lines needed at seven per line, capped at three: a 5-character answer needs 1 line, 10
		// needs 2, 16 or more needs 3.
		float availableLines = (float) Math.min(Math.ceil((float)answerCount/kAnswersPerLine), 3);
		
		// if there are 3 lines available, it will be 21
		int fillWidthAnswerCount = (int) (availableLines == 3 ? kMaxAnswersAvailable : Math.max(kAnswersPerLine * availableLines, 14 ));
		
		// convert origin answer string to arraylist, split one by one
		ArrayList<String> answerMappingList = new ArrayList<String>(Arrays.asList(normalizedAnswer.split("")));
		// split("") can yield a leading empty string on some Java versions; this drops it and any
		// null.
		answerMappingList.removeAll(Arrays.asList("", null));
	
		// fill remain answer with rubbish letters
		ArrayList<String> rubbishAnswerList = new ArrayList<String>();
		// An answer already at or past the target, such as 25 characters against 21, gets no
		// fillers.
		while (answerMappingList.size() < fillWidthAnswerCount) {
			String result;
			try {
				result = (String) rubbish.invoke(this);	
			} catch (Exception e) {
				e.printStackTrace();
				result = enRubbish();
			}
			rubbishAnswerList.add(result);
			answerMappingList.add(result);
		}
		
		// A fresh nanoTime seed makes the order differ on each prepare.
		long seed = System.nanoTime();
		Collections.shuffle(answerMappingList, new Random(seed));
		
		answerList = answerMappingList;
		rubbishList = rubbishAnswerList;
	}
	
	public void twPrepare() {
		chinesePrepare();
	}

	public void hkPrepare() {
		chinesePrepare();
	}
	
	public void cnPrepare() {
		chinesePrepare();
	}
	
	public void jpPrepare() {
		chinesePrepare();
	}
	
	final static private int kCharListLength = 26;
	
	private void chinesePrepare() {
		
		String charsList = "死火啦唔夠字加多些咁先好玩無臭蟲一係就用我眼不見為潔";
		WordsMapHandler wMapHandler= new WordsMapHandler(context);
		Set<String> rubbishSet = new HashSet<String>();
		
		
		// find from each imgid
		for (String imgid : quiz.getImgIdArray()) {
			WordsMap wMap = wMapHandler.findByMapping(imgid);
			if (wMap != null) {
				union(rubbishSet, wMap.getWordSet());
			}
		}
		
		// remove all characters from this answer
		for (String ans : answerSet) {
			rubbishSet.remove(ans);
		}
		
		// Total tiles are fixed at 21, so a 4-character answer needs 17 fillers.
		int rubbishLength = kMaxAnswersAvailable - answerLength;
		
		// The category words and the fixed list are added only when the image words fall short.
		if (rubbishSet.size() < rubbishLength) {
			// load from category if still required
			WordsMap wMap = wMapHandler.findByMapping(quiz.getCategory());
			if (wMap != null) {
				union(rubbishSet,wMap.getWordSet());
			}
			// add dummy character for case such as 死死死死
			if (rubbishSet.size() < rubbishLength) {
				for (int i=0; i<kCharListLength; i++) {
					rubbishSet.add(charsList.substring(i,i+1));
				}
			}
			// the category and dummy characters may hold characters of this answer too
			for (String ans : answerSet) {
				rubbishSet.remove(ans);
			}
		}
		
		// make ArrayList for delete some set (trashList)
		ArrayList<String> trashList = new ArrayList<String>();
		
		ArrayList<String> answerMappingList = new ArrayList<String>();
		
		// Copied into a list so it can be shuffled and trimmed.
		for(String rubbish: rubbishSet){
			trashList.add(rubbish);
		}
		
		
		Collections.shuffle(trashList, new Random(System.nanoTime()));
		// Trimming from the end of a shuffled list keeps a random subset of rubbishLength items;
		// if the answer has 21 or more characters, every filler is removed.
		for (int i=trashList.size()-1; i>=rubbishLength; i--) {
			trashList.remove(i);
		}
		
		for(String ans: answerArray){
			answerMappingList.add(ans);
		}
		
		for(String trash : trashList) {
			answerMappingList.add(trash);
		}
		
		answerList = answerMappingList;
		rubbishList = trashList;

		// The list was built unshuffled; this call randomizes it.
		strictShuffleForAnswer();
	}
	
	private void union(Set<String> set1, Set<String> set2){
		for (String s : set2) {
			set1.add(s);
		}
	}
	
	/**
	 * Reshuffles recursively, each time with a new seed, until no two neighbouring tiles are both
	 * answer characters.
	 */
	private void strictShuffleForAnswer() {
		
		Collections.shuffle(answerList, new Random(System.nanoTime()));
		// shuffle again if the check below does not pass
		Boolean isPassed = true;
		
		String c1 = answerList.get(0);
		for (int i=1; i<answerList.size(); i++) {
			String c2 = answerList.get(i);
			// Once a pair of adjacent answer characters is seen, isPassed stays false for the rest
			// of the scan.
			isPassed = (answerSet.contains(c1) && answerSet.contains(c2)) ? false : isPassed;
			c1 = c2;
		}
		
		if (! isPassed) {
			strictShuffleForAnswer();
		}
	}
	//------------ for Rubbish in use ---------------//
	
	public String twRubbish() {
		// Each generator takes a new Random per call and returns the character at an index drawn
		// below the bound it passes to nextInt.
		Random random = new Random();
		
		String charsList = "死火啦唔夠字加多些咁先好玩無臭蟲一係就用我眼不見為潔";
		int i = random.nextInt(kCharListLength); 
		return charsList.substring(i,i+1);
	}
	
	public String enRubbish() {
		Random random = new Random();
		
		String charsList = "SUNGLAEBOKWRMTVCHPIXYFDJZQ";
		int i = random.nextInt(kCharListLength); 
		return charsList.substring(i,i+1);
	}
	
	public String frRubbish() {
		Random random = new Random();
		
		String charsList = "JUSDEPOMHTGLÂACRIFNKWYBVÉXQZÔÇÈËÊÏÀ";
		int i = random.nextInt(35); 
		return charsList.substring(i,i+1);
	}
	
	public String deRubbish() {
		Random random = new Random();
		
		String charsList = "ERDBISMLCHKUFTANPGWÜOJÖXZVÄYß";
		int i = random.nextInt(29); 
		return charsList.substring(i,i+1);
	}
	
	public String itRubbish() {
		Random random = new Random();
		
		String charsList = "REGINADCUOTMPLSBVHÀFZWXKQYÈJ";
		int i = random.nextInt(28); 
		return charsList.substring(i,i+1);
	}
	
	public String esRubbish() {
		Random random = new Random();
		
		String charsList = "PLAYESÑCFÉNGROUMÍTDBÚKHJVÁWÓZQX";
		int i = random.nextInt(31); 
		return charsList.substring(i,i+1);
	}
	
	public String ptRubbish() {
		Random random = new Random();
		
		String charsList = "BOLICHESAMRFUTNDPZÉJÃÓVÁGÔQÇYKXÍÕÚÊ";
		int i = random.nextInt(35); 
		return charsList.substring(i,i+1);
	}

}
