// Stand-in for the Android System WebView support-library boundary, which the real WebView library
// ships and no registry here serves: only the members that this app calls.
package org.chromium.support_lib_boundary;

/** One message from the page. */
public interface WebMessageBoundaryInterface {
    String getData();
}
