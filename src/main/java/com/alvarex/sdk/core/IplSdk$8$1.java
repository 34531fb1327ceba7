package com.alvarex.sdk.core;

/**
 * Holds only a reference to its outer object and does nothing more.
 */
class IplSdk$8$1 {
    IplSdk$8$1(IplSdk$8 this$0) {
        this.outer = this$0;
    }

    final IplSdk$8 outer;
}
