/*
 * Builds a short key from a name: each character of the trimmed name that pinyin4j can read is
 * replaced by the first letter of its first reading, lowercase and without tone, with ü written as
 * v. Any other character is kept as it is.
 */
package com.talbevel.inshare.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）
 */
public class Pinyin4jUtil {

	/**
	 * 取每个汉字拼音的首字母（小写），非汉字原样保留；空名字返回 "#"。
	 */
	public static String getFirst(String chineseName) {
		// Names of only whitespace count as empty, and the trimmed text is what gets converted
		// below.
		if (chineseName == null || chineseName.trim().length() == 0) {
			return "#";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// A name of two Chinese characters followed by "B" gives two lowercase letters and then
		// "B"; non-Chinese characters keep their case.
		for (char c : chineseName.trim().toCharArray()) {
			String[] pinyins = null;
			try {
				// pinyin4j returns null for characters it has no reading for. A character with
				// several readings yields an array, of which only the first entry is used.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// If the format is refused, pinyins stays null and the character is kept as it is.
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				sb.append(pinyins[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
