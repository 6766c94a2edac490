// Stand-in for Virgil's Completable (an operation run on demand): execute() runs it on the calling
// thread and throws its failure.
package com.virgilsecurity.common.model;

public interface Completable {
    void execute();
}
