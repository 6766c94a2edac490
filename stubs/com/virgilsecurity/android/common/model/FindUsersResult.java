// Stand-in for E3Kit's FindUsersResult: the cards found, by identity.
package com.virgilsecurity.android.common.model;

import java.util.LinkedHashMap;

public class FindUsersResult extends LinkedHashMap<String, Card> {
}
