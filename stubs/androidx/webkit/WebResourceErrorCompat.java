// Stand-in for androidx.webkit's WebResourceErrorCompat (androidx.webkit is not served). Called
// members only.
package androidx.webkit;

public class WebResourceErrorCompat {}
