/*
 * Stand-in for MultiContactPicker's ContactResult (com.wafflecopter.multicontactpicker, not
 * served): a picked contact's name and its phone numbers.
 */
package com.wafflecopter.multicontactpicker;

import java.util.List;

public class ContactResult {

    public static class PhoneNumber {
        private final String number;

        public PhoneNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    private final String displayName;
    private final List<PhoneNumber> phoneNumbers;

    public ContactResult(String displayName, List<PhoneNumber> phoneNumbers) {
        this.displayName = displayName;
        this.phoneNumbers = phoneNumbers;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }
}
