/*
 * Email column value: a list of address entries, each read by key; empty until replaced through
 * the setter.
 */
package com.obrolio.entities.datatypes;

import com.obrolio.entities.EmailAddress;

import java.util.ArrayList;
import java.util.List;

public class DtEmail {
    private List<EmailAddress> emails = new ArrayList<>();

    public List<EmailAddress> getEmails() {
        return emails;
    }

    public void setEmails(List<EmailAddress> emails) {
        this.emails = emails;
    }
}
