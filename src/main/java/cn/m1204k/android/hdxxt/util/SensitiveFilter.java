/*
 * Finds words from a fixed word list inside a piece of text. The first getInstance call builds the
 * single instance, whose constructor reads the list once through loadWords and addWord into a
 * character tree hanging from root. getSensitiveWord then walks the text left to right, asks
 * checkSensitiveWord for the length of a listed word starting at each index, and jumps past every
 * hit. After construction the tree is only read.
 */
package cn.m1204k.android.hdxxt.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 敏感词过滤（DFA）。
 * 词库是同包下的资源文件 sensitive_words.txt（UTF-8，一行一个词，空行和 # 开头的行忽略），
 * 第一次 getInstance() 时读入，建成一棵按字符分支的树。
 */
public class SensitiveFilter {
	/** 最小匹配：词库里有“赌博”和“赌博网站”时，“赌博网站”只匹配出“赌博” */
	public static final int MIN_MATCH_TYPE = 1;
	/** 最大匹配：同上例匹配出“赌博网站” */
	public static final int MAX_MATCH_TYPE = 2;

	private static final String WORD_FILE = "sensitive_words.txt";

	private static SensitiveFilter instance;

	/** 词树的根 */
	private final Node root = new Node();

	private SensitiveFilter() {
		loadWords();
	}

	/**
	 * Synchronized so that two threads making the first call at once still build one instance and
	 * read the word list only once.
	 */
	public static synchronized SensitiveFilter getInstance() {
		if (instance == null) {
			instance = new SensitiveFilter();
		}
		return instance;
	}

	/**
	 * 找出文字中包含的敏感词
	 *
	 * @param txt       文字
	 * @param matchType 1 最小匹配，2 最大匹配
	 * @return 出现的敏感词（没有时为空集合）
	 */
	public Set<String> getSensitiveWord(String txt, int matchType) {
		Set<String> words = new HashSet<String>();
		if (txt == null || txt.length() == 0) {
			return words;
		}
		for (int i = 0; i < txt.length(); i++) {
			// A hit moves i to its last character, and the loop step then lands just past it. With
			// words {"ab","abc"}, text "xabcd" and maximum match: i=1 gives length 3, "abc" is
			// added, i becomes 3 and then 4, so "bc" is never tested on its own.
			int length = checkSensitiveWord(txt, i, matchType);
			if (length > 0) {
				words.add(txt.substring(i, i + length));
				// 跳过已匹配的部分
				i = i + length - 1;
			}
		}
		return words;
	}

	/**
	 * 从 beginIndex 开始是否是敏感词
	 *
	 * @return 匹配到的敏感词长度，没有时为 0
	 */
	private int checkSensitiveWord(String txt, int beginIndex, int matchType) {
		Node node = root;
		int matchLength = 0;
		for (int i = beginIndex; i < txt.length(); i++) {
			// The char is boxed to look up the child; a missing branch ends the scan. matchLength
			// keeps the last word end seen. With words "ab" and "abcd", text "abcx" and maximum
			// match, the end after "ab" is recorded and the scan stops at 'x', so the result is 2.
			node = node.next.get(txt.charAt(i));
			if (node == null) {
				break;
			}
			if (node.isEnd) {
				matchLength = i - beginIndex + 1;
				// Minimum match returns the first, and so the shortest, word end reached.
				if (matchType == MIN_MATCH_TYPE) {
					break;
				}
			}
		}
		return matchLength;
	}

	/**
	 * 读入词库
	 */
	private void loadWords() {
		// The relative name is resolved against this class's package. If the file is missing the
		// tree stays empty and every search returns an empty set.
		InputStream in = SensitiveFilter.class.getResourceAsStream(WORD_FILE);
		if (in == null) {
			L.i("SensitiveFilter", WORD_FILE + " not found");
			return;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String word = line.trim();
				// 去掉 UTF-8 文件开头可能有的 BOM
				if (word.length() > 0 && word.charAt(0) == '\uFEFF') {
					word = word.substring(1).trim();
				}
				if (word.length() == 0 || word.startsWith("#")) {
					continue;
				}
				addWord(word);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the reader also closes the stream under it; the else branch closes the
				// stream directly when the reader was never created.
				if (reader != null) {
					reader.close();
				} else {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Words with a shared prefix share nodes, and a repeated word only sets isEnd again. Callers
	 * pass only trimmed, non-empty words, so root itself is never marked as a word end.
	 */
	private void addWord(String word) {
		Node node = root;
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			Node child = node.next.get(c);
			if (child == null) {
				child = new Node();
				node.next.put(c, child);
			}
			node = child;
		}
		node.isEnd = true;
	}

	/**
	 * 词树的节点
	 */
	private static class Node {
		final Map<Character, Node> next = new HashMap<Character, Node>();
		/** 到这里是一个完整的词 */
		boolean isEnd;
	}
}
