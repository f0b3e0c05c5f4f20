package com.obrolio.entities;

import java.util.HashMap;

/**
 * One stored entry, read by its keys, e.g. get("iban").
 */
public class BankDetails extends HashMap<String, Object> {
}
