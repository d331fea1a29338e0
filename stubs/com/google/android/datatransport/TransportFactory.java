// Stand-in for the Firebase data transport's TransportFactory
// (com.google.android.datatransport.TransportFactory).
package com.google.android.datatransport;

public interface TransportFactory {
}
