// Stand-in for a Virgil card: a user's identity with the public key the replacement's key
// directory holds for it.
package com.virgilsecurity.android.common.model;

import java.security.PublicKey;

public class Card {
    private final String identity;
    private final PublicKey publicKey;

    public Card(String identity, PublicKey publicKey) {
        this.identity = identity;
        this.publicKey = publicKey;
    }

    public String getIdentity() {
        return identity;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }
}
