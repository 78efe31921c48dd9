/*
 * Pins the accept and reject cases of Validation's email, mobile, phone and password checks, one
 * test per check, all on one Validation instance.
 */
package com.app.pooligos.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The input rules that log-in, sign-up and the profile forms rest on.
 */
public class ValidationTest {

    private final Validation validation = new Validation();

    @Test
    public void emailNeedsNameAtSignAndDottedDomain() {
        assertTrue(validation.isEmailValid("asha.rao@example.com"));
        assertTrue(validation.isEmailValid("ride+pool_1@mail.example.co.in"));

        assertFalse(validation.isEmailValid(""));
        assertFalse(validation.isEmailValid("asha.rao"));
        assertFalse(validation.isEmailValid("asha.rao@example"));
        assertFalse(validation.isEmailValid("@example.com"));
        assertFalse(validation.isEmailValid("asha rao@example.com"));
        assertFalse(validation.isEmailValid("asha@@example.com"));
        assertFalse(validation.isEmailValid("asha.rao@example.com "));
    }

    @Test
    public void mobileIsExactlyTenDigits() {
        assertTrue(validation.isValidMobile("9876543210"));

        assertFalse(validation.isValidMobile("987654321"));
        assertFalse(validation.isValidMobile("98765432101"));
        assertFalse(validation.isValidMobile("+919876543210"));
        assertFalse(validation.isValidMobile("98765 43210"));
        assertFalse(validation.isValidMobile("98765abcde"));
        assertFalse(validation.isValidMobile(""));
    }

    @Test
    public void phoneAcceptsEveryMobileAndACountryCode() {
        assertTrue(validation.isValidPhone("9876543210"));
        assertTrue(validation.isValidPhone("+919876543210"));
        assertTrue(validation.isValidPhone("919876543210"));

        assertFalse(validation.isValidPhone("987654321"));
        assertFalse(validation.isValidPhone("+91987654321000"));
        assertFalse(validation.isValidPhone("98765-43210"));
        assertFalse(validation.isValidPhone(""));
    }

    @Test
    public void passwordIsEightToSixteenCharacters() {
        assertFalse(validation.isValidPassword("1234567"));
        assertTrue(validation.isValidPassword("12345678"));
        assertTrue(validation.isValidPassword("pool ride 2024!x"));
        assertTrue(validation.isValidPassword("1234567890123456"));
        assertFalse(validation.isValidPassword("12345678901234567"));
        assertFalse(validation.isValidPassword(""));
    }
}
