// Stand-in for androidx.webkit's WebResourceErrorCompat (androidx.webkit is served, but only the
// signature of the webview_flutter stand-in's R8-named member needs the type). Called members only.
package androidx.webkit;

public class WebResourceErrorCompat {}
