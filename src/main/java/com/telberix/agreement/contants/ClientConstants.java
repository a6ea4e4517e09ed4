package com.telberix.agreement.contants;

/**
 * Keys shared between screens.
 */
public class ClientConstants {
    /**
     * Intent extra: the index picked in a selection list, passed in and handed back.
     */
    public static final String SELECT_INDEX = "select_index";
}
