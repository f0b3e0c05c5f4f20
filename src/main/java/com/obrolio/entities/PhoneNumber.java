package com.obrolio.entities;

import java.util.HashMap;

/**
 * One stored entry, read by its keys, e.g. get("phoneNumber").
 */
public class PhoneNumber extends HashMap<String, Object> {
}
