package com.fw.gps.tthl.activity;

/**
 * The hub an account login lands on: Home, with the account's entries.
 */
public class Main extends Home {
}
