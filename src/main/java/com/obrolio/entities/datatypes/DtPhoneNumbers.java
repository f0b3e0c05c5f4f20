/*
 * Phone-numbers column value: a list of entries read by key; it starts empty and is replaced as a
 * whole through its setter.
 */
package com.obrolio.entities.datatypes;

import com.obrolio.entities.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class DtPhoneNumbers {
    private List<PhoneNumber> phoneNumbers = new ArrayList<>();

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
}
