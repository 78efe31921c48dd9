package com.app.pooligos.utils;

import java.util.regex.Pattern;

/**
 * Input rules of the sign-up, log-in and profile forms.
 */
public class Validation {

    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    public boolean isEmailValid(String email) {
        return EMAIL.matcher(email).matches();
    }

    /**
     * A mobile number is ten digits, without a country code.
     */
    public boolean isValidMobile(String mobile) {
        return mobile.matches("[0-9]{10}");
    }

    /**
     * A phone number is ten to thirteen digits with an optional leading '+', so any valid mobile number passes.
     */
    public boolean isValidPhone(String phone) {
        return phone.matches("\\+?[0-9]{10,13}");
    }

    /**
     * A password has 8 to 16 characters.
     */
    public boolean isValidPassword(String password) {
        // length() counts UTF-16 units. Any characters are allowed.
        return password.length() >= 8 && password.length() <= 16;
    }
}
