package com.telberix.agreement.liteOrm.entity;

/**
 * An account the user has logged in with on this phone, and its password, for the account list
 * of the login screen (AccountRecordManager). Stored by AccountRecordServiceImp.
 */
public class AccountRecord {
    public String account;
    public String password;

    public AccountRecord() {
    }
}
