// Stand-in for E3Kit's DerivedPasswords: the login and backup passwords EThree.derivePasswords
// makes from one password.
package com.virgilsecurity.android.common.model;

public class DerivedPasswords {
    private final String loginPassword;
    private final String backupPassword;

    public DerivedPasswords(String loginPassword, String backupPassword) {
        this.loginPassword = loginPassword;
        this.backupPassword = backupPassword;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public String getBackupPassword() {
        return backupPassword;
    }
}
