/*
 * Validates an ID number in a fixed order: length, digits, province code, birth date, and then,
 * for 18-digit numbers, the check character. It returns the message of the first failure, so only
 * one reason is ever reported.
 */
package cn.lanmezo.main;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Checks a mainland resident ID number.
 */
public class IDCardUtil {
	/**
	 * Allowed values for the first two digits.
	 */
	private static final List<String> AREAS = Arrays.asList("11", "12", "13", "14", "15", "21",
			"22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45",
			"46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82",
			"91");
	/**
	 * One weight for each digit of the 17-digit body; the weighted sum mod 11 indexes CHECKS.
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECKS = "10X98765432";

	/**
	 * "" for a valid number: 15 digits, or 17 digits and a check character, a known province, a
	 * real birth date and the ISO 7064 MOD 11-2 check character. Otherwise the reason.
	 */
	public static String IDCardValidate(String id) {
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应为15位或18位！";
		}
		String body = id.length() == 18 ? id.substring(0, 17) : id;
		if (!body.matches("\\d+")) {
			return "身份证号码除18位的最后一位外都应为数字！";
		}
		if (!AREAS.contains(id.substring(0, 2))) {
			return "身份证号码的地区编码错误！";
		}
		// A 15-digit number holds a six-digit yyMMdd birth date at positions 6 to 11, which is
		// read as 19yy.
		String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects an impossible date such as 19900230 instead of rolling it over
		// into March.
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			if (date.after(new Date()) || birth.compareTo("1900") < 0) {
				return "身份证号码的出生日期不在有效范围内！";
			}
		} catch (ParseException e) {
			return "身份证号码的出生日期无效！";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			// Upper-casing accepts a lowercase x; a sum whose remainder is 2 needs X.
			if (Character.toUpperCase(id.charAt(17)) != CHECKS.charAt(sum % 11)) {
				return "身份证号码的校验码错误！";
			}
		}
		return "";
	}
}
