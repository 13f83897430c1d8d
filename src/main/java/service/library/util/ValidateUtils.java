package service.library.util;

import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class ValidateUtils {

	/**
	 * check empty object
	 */
	public static boolean isEmpty(String obj) {
		if(obj == null || obj.equals(""))
			return true;
		return false;
	}
	
	public static boolean isEmpty(EditText obj) {
		if(obj.getText() == null || obj.getText().toString().equals(""))
			return true;
		return false;
	}
	
	public static boolean isEmpty(TextView obj) {
		if(obj.getText() == null || obj.getText().toString().equals(""))
			return true;
		return false;
	}
	
	
	/**
	 * check empty Arraylist
	 */
	public static boolean isEmpty(ArrayList<?> lst) {
		if(lst == null || lst.size() <= 0)
			return true;
		return false;
	}

	
	/**
	 * check empty array
	 */
	public static boolean isEmpty(String[] lst) {
		if(lst == null || lst.length <= 0)
			return true;
		return false;
	}
	
	public static boolean isEmpty(Object[] lst) {
		if(lst == null || lst.length <= 0)
			return true;
		return false;
	}
	
	/**
	 * check validate email
	 */
	public static boolean isEmail(String email) {

		// if Email string null return false
		if (email == null) {
			return false;
		}

		// if Email string less than min length return false
		if (email.length() < 6) {
			return false;
		}

		// if Email string is empty return false
		if (email.equals("")) {
			return false;
		}

		// if Email string must contains "@" else return false
		if (email.indexOf("@") < 1) {
			return false;
		}

		// if Email string must contains "." and greater "@" else return false
		if (email.indexOf(".", email.indexOf("@")) < 0) {
			return false;
		}

		// if Email string contains "." and must not be at the end of email
		if (email.indexOf(".", email.indexOf("@")) == (email.length() - 1)) {
			return false;
		}

		return true;
	}
	
	public static int parseInteger(String text) {
		int result = 0;
		try {
			// Dots and spaces are stripped as separators: "1.234" gives 1234, " 1 2 " gives 12;
			// null, overflow or letters yield 0.
			text = text.trim().replace(".", "").replaceAll(" ", "").trim();
			result = Integer.valueOf(text);
		} catch(Exception e) {
			// unparsable input yields 0
		}
		return result;
	}
	
	/**
	 * check negative value
	 */
	public static boolean isNegative(double value){
		return value < 0 ? true : false;
	}
	
	public static boolean isNegative(int value){
		return value < 0 ? true : false;
	}

}
