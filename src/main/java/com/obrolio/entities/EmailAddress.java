package com.obrolio.entities;

import java.util.HashMap;

/**
 * One stored entry, read by its keys, e.g. get("email").
 */
public class EmailAddress extends HashMap<String, Object> {
}
