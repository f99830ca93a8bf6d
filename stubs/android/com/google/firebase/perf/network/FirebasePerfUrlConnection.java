// Stand-in for firebase-perf's FirebasePerfUrlConnection: records nothing and hands the connection on.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
