// Stand-in for the TCF library's publisher restriction type.
package com.zalbenix.v2;

public enum b {
    NOT_ALLOWED,
    REQUIRE_CONSENT,
    REQUIRE_LI,
    UNDEFINED
}
