// Stand-in for Virgil E3Kit's exception (renamed EThreeException in this app): a description
// saying what went wrong in the replacement EThree.
package com.virgilsecurity.android.common.exception;

public class EThreeException extends RuntimeException {
    public enum Description {
        USER_IS_ALREADY_REGISTERED, USER_IS_NOT_REGISTERED, USER_NOT_FOUND, MISSING_PRIVATE_KEY,
        PRIVATE_KEY_BACKUP_EXISTS, NO_PRIVATE_KEY_BACKUP, WRONG_PASSWORD, VERIFICATION_FAILED
    }

    private final Description description;

    public EThreeException(Description description) {
        this(description, null);
    }

    public EThreeException(Description description, Throwable cause) {
        super(description.name(), cause);
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }
}
