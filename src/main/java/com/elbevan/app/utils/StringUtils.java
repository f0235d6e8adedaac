package com.elbevan.app.utils;

import android.text.Html;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * "#0.00" always shows at least one integer digit and exactly two decimals. It rounds
	 * half-even: 3.5 gives "3.50" and 0.125 gives "0.12".
	 */
	private static final DecimalFormat rmbFormat = new DecimalFormat("#0.00");
	/**
	 * Rounds half-even to a whole number: 2.5 gives "2" and 3.5 gives "4".
	 */
	private static final DecimalFormat intFormat = new DecimalFormat("#0");
	private static final DecimalFormat numFormat = new DecimalFormat("#0.0");

	public static String getRmbText(float money) {
		return rmbFormat.format(money);
	}

	/**
	 * 金额格式化
	 *
	 * @param money
	 * @return
	 */
	public static String getRmbText(String money) {
		// Non-numeric text throws NumberFormatException, and null throws NullPointerException.
		float temp = Float.parseFloat(money);
		return rmbFormat.format(temp);
	}

	/**
	 * 格式化
	 *
	 * @param nums
	 * @return
	 */
	public static String getIntText(float nums) {
		return intFormat.format(nums);
	}

	/**
	 * 格式化
	 *
	 * @param nums
	 * @return
	 */
	public static String getIntText(String nums) {
		float temp = Float.parseFloat(nums);
		return intFormat.format(temp);
	}

	public static String getRmbWithUnit(float money) {
		return Html.fromHtml("&yen") + getRmbText(money);
	}

	public static String getRmbWithUnit(String money) {
		return Html.fromHtml("&yen") + getRmbText(money);
	}

	/**
	 * 格式化浮点数据
	 *
	 * @param num
	 * @return
	 */
	public static String getNumberString(double num) {
		return numFormat.format(num);
	}

	/**
	 * 格式化浮点数据
	 * @param num
	 * @return
	 */
	public static String getNumberString2(double num) {
		return rmbFormat.format(num);
	}

	/**
	 * 判断是否是小数
	 *
	 * @param str
	 * @return
	 */
	public static boolean isDoubleOrFloat(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// Allows an optional sign, then digits with at most one dot. Integers such as "12" match,
		// but ".", "-" and "1.2.3" do not.
		Pattern pattern = Pattern.compile("^[-\\+]?(\\d+\\.?\\d*|\\.\\d+)$");
		return pattern.matcher(str).matches();
	}

}
