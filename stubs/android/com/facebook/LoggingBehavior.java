// Stand-in for the Facebook SDK's LoggingBehavior (facebook-core).
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
