// Stand-in for Firebase Storage's OnProgressListener: told of the bytes moved so far.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
