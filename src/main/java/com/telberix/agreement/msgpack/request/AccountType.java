package com.telberix.agreement.msgpack.request;

/**
 * What a ClientLoginReq does: log in, register a new account, or set a new password with a
 * verification code.
 */
public enum AccountType {
    Login,
    Register,
    SetPWD
}
