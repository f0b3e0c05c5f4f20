/*
 * Bank-details column value: a list of entries, empty by default; the test expects a stored null
 * to read as empty.
 */
package com.obrolio.entities.datatypes;

import com.obrolio.entities.BankDetails;

import java.util.ArrayList;
import java.util.List;

public class DtBankDetails {
    private List<BankDetails> bankDetails = new ArrayList<>();

    public List<BankDetails> getBankDetails() {
        return bankDetails;
    }

    public void setBankDetails(List<BankDetails> bankDetails) {
        this.bankDetails = bankDetails;
    }
}
